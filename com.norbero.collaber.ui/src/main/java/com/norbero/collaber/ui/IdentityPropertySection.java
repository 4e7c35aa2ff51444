/*
 * Tabbed property section for one identity, showing its name, email, status, the number of entries
 * from getNonCollaberContacts, and its fingerprint. setInput fills the widgets from the first
 * selected element, which must be an IIdentity. The fields start read-only. The button toggles
 * between Edit and Save by comparing its own label: Edit unlocks the fields, and Save locks them
 * and writes name, email and status back to the identity. Pressing Enter in the name or email
 * field also writes all three back.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IIdentity;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class IdentityPropertySection extends AbstractPropertySection {

	/**
	 * Identity from the last setInput; both listeners write to it, so setInput must run before the
	 * first edit is saved.
	 */
	private IIdentity iIdentity;
	private Label labelName;
	private Label labelEmailAdd;
	private Label labelStatus;
	private CCombo statusText;
	private Label labelNoOfContacts;
	private Label labelfingerPrint;
	private Text nameText;
	private Text emailAddText;
	/**
	 * These are Labels rather than Text because the contact count and the fingerprint are
	 * display-only.
	 */
	private Label noOfContactsText;
	private Label fingerPrintText;
	private Button editButton;

	/**
	 * The button's state lives only in its label, which is compared case-insensitively with the
	 * localized Edit and Save strings; a label matching neither makes a click do nothing.
	 */
	private SelectionListener listenerEdit = new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (editButton.getText().equalsIgnoreCase(
					Messages.getString("IdentityPropertySection.Edit"))) {
				statusText.setEnabled(true);
				nameText.setEditable(true);
				emailAddText.setEditable(true);
				// Focusing the name field and selecting its text lets typing replace it at once.
				nameText.setFocus();
				nameText.selectAll();
				editButton.setText(Messages
						.getString("IdentityPropertySection.Save"));
			} else if (editButton.getText().equalsIgnoreCase(
					Messages.getString("IdentityPropertySection.Save"))) {
				statusText.setEnabled(false);
				nameText.setEditable(false);
				emailAddText.setEditable(false);
				editButton.setText(Messages
						.getString("IdentityPropertySection.Edit"));
				// All three values are written on every Save, whether or not they changed.
				iIdentity.setName(nameText.getText());
				iIdentity.setEmailAddress(emailAddText.getText());
				iIdentity.setStatusText(statusText.getText());
			}
		}

	};

	/**
	 * Shared by the name and email fields: Enter on the main or keypad key saves in the same way
	 * as the Save branch.
	 */
	private KeyListener listener = new KeyListener() {

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// This path does not disable the status combo; it stays enabled until the button's
			// Save branch runs.
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				nameText.setEditable(false);
				emailAddText.setEditable(false);
				editButton.setText(Messages
						.getString("IdentityPropertySection.Edit"));
				iIdentity.setName(nameText.getText());
				iIdentity.setEmailAddress(emailAddText.getText());
				iIdentity.setStatusText(statusText.getText());
			}

		}

	};

	@Override
	public void createControls(Composite parent,
			TabbedPropertySheetPage tabbedPropertySheetPage) {
		// super stores the property sheet page that getWidgetFactory reads, so this call must come
		// before any widget is created.
		super.createControls(parent, tabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createComposite(parent,
				SWT.NONE);

		// Four columns give four rows: name label plus a field spanning 3; email label plus a
		// field spanning 3; status label, combo, contacts label and count; fingerprint label, a
		// value spanning 2, and the button.
		GridLayout gridLayout = new GridLayout(4, false);
		composite.setLayout(gridLayout);

		labelName = getWidgetFactory().createLabel(composite,
				Messages.getString("IdentityPropertySection.Name"));
		GridData gd = new GridData();
		labelName.setLayoutData(gd);

		nameText = getWidgetFactory().createText(composite, "");
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.FILL;
		gd1.horizontalSpan = 3;
		nameText.setLayoutData(gd1);
		// Read-only until Edit is pressed.
		nameText.setEditable(false);
		nameText.addKeyListener(listener);

		labelEmailAdd = getWidgetFactory().createLabel(composite,
				Messages.getString("IdentityPropertySection.Email_Address"));
		GridData gd2 = new GridData();
		labelEmailAdd.setLayoutData(gd2);

		emailAddText = getWidgetFactory().createText(composite, "");
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = SWT.FILL;
		gd3.grabExcessHorizontalSpace = true;
		gd3.horizontalSpan = 3;
		emailAddText.setLayoutData(gd3);
		emailAddText.setEditable(false);
		emailAddText.addKeyListener(listener);

		labelStatus = getWidgetFactory().createLabel(composite,
				Messages.getString("IdentityPropertySection.Status"));
		GridData gd4 = new GridData();
		labelStatus.setLayoutData(gd4);

		statusText = getWidgetFactory().createCCombo(composite,
				SWT.BORDER | SWT.SINGLE);
		GridData gd5 = new GridData();
		gd5.horizontalAlignment = SWT.FILL;
		gd5.grabExcessHorizontalSpace = true;
		gd5.horizontalSpan = 1;
		// The combo offers these three entries, is not editable as text, and stays disabled until
		// Edit enables it.
		statusText.add(Messages.getString("IdentityPropertySection.Avalliable"));
		statusText.add(Messages.getString("IdentityPropertySection.Busy"));
		statusText.add(Messages.getString("IdentityPropertySection.Offline"));
		statusText.setLayoutData(gd5);
		statusText.setEditable(false);
		statusText.setEnabled(false);

		labelNoOfContacts = getWidgetFactory().createLabel(composite,
				Messages.getString("IdentityPropertySection.NOC"));
		GridData gd6 = new GridData();
		gd6.horizontalSpan = 1;
		labelNoOfContacts.setLayoutData(gd6);

		noOfContactsText = getWidgetFactory().createLabel(composite, "");
		GridData gd7 = new GridData();
		gd7.horizontalAlignment = SWT.FILL;
		gd7.grabExcessHorizontalSpace = true;
		noOfContactsText.setLayoutData(gd7);

		labelfingerPrint = getWidgetFactory().createLabel(composite,
				Messages.getString("IdentityPropertySection.FingerPrint"));
		GridData gd10 = new GridData();
		labelfingerPrint.setLayoutData(gd10);

		fingerPrintText = getWidgetFactory().createLabel(composite, "");
		GridData gd11 = new GridData();
		gd11.horizontalSpan = 2;
		fingerPrintText.setLayoutData(gd11);

		editButton = getWidgetFactory().createButton(composite,
				Messages.getString("IdentityPropertySection.Edit"), SWT.NONE);
		editButton.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		GridData gd12 = new GridData();
		gd12.horizontalAlignment = SWT.FILL;
		gd12.grabExcessHorizontalSpace = true;
		gd12.horizontalIndent = 30;
		editButton.setLayoutData(gd12);
		editButton.setForeground(composite.getDisplay().getSystemColor(
				SWT.COLOR_BLUE));
		editButton.addSelectionListener(listenerEdit);

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Assert.isTrue throws if the selection is not structured or its first element is not an
		// IIdentity; an empty selection yields null and fails the second check.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof IIdentity);
		iIdentity = (IIdentity) input;
		// Values are copied into the widgets once, so later changes to the identity show only when
		// setInput runs again.
		nameText.setText(iIdentity.getName());
		emailAddText.setText(iIdentity.getEmailAddress());
		statusText.setText(iIdentity.getStatusText());
		// Shows the array's length, e.g. an array of 3 entries shows "3".
		noOfContactsText.setText(Integer.toString(iIdentity
				.getNonCollaberContacts().length));
		fingerPrintText.setText(iIdentity.getFingerPrint());
	}

	/**
	 * Re-registers the edit button and text field listeners.
	 */
	@Override
	public void refresh() {
		// Removing before adding keeps each listener registered once, so repeated refreshes never
		// make one Enter or click save twice.
		editButton.removeSelectionListener(listenerEdit);
		nameText.removeKeyListener(listener);
		emailAddText.removeKeyListener(listener);
		editButton.addSelectionListener(listenerEdit);
		nameText.addKeyListener(listener);
		emailAddText.addKeyListener(listener);
	}
}
