/*
 * Shows the selected contact's name, email, status, fingerprint and last-seen time as read-only
 * labels in a tabbed property sheet, and lets the user edit its alias in a text field.
 * createControls builds the widgets once. setInput must run before any edit, because it stores the
 * contact that the alias listener writes to and fills every widget from it. Each change in the
 * alias field goes straight to the contact through the shared listener, with no separate apply
 * step.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IContact;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ContactPropertySection extends AbstractPropertySection {

	/**
	 * Set only by setInput, and the alias listener dereferences it, so it is null until a
	 * selection has been received.
	 */
	private IContact iContact;

	private Label labelName, labelEmailAdd, labelStatus, labelAlias,
			labelLastSeenDate, labelfingerPrint;

	private Label nameText, emailAddText, statusText;

	private Text alaisNameText;

	private Label lastSeenDateText, fingerPrintText;

	/**
	 * Fires on every change of the alias text, including the setText call in setInput, which
	 * writes the alias just read back onto the same contact.
	 */
	private ModifyListener listenerAlaisName = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			iContact.setAlaise(alaisNameText.getText());
		}
	};

	public void createControls(Composite parent,
			final TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		Composite composite = getWidgetFactory().createComposite(parent,
				SWT.NONE);
		// Four columns, filled left to right in creation order: name and email each take a label
		// plus a value spanning three cells, and status and alias share one row of four cells.
		// Then fingerprint takes a label plus three cells, and last seen takes a label and one
		// value cell.
		GridLayout gridLayout = new GridLayout(4, false);
		composite.setLayout(gridLayout);

		labelName = getWidgetFactory().createLabel(composite,
				Messages.getString("ContactPropertySection.NameLbl")); //$NON-NLS-1$
		GridData gd = new GridData();
		labelName.setLayoutData(gd);

		nameText = getWidgetFactory().createLabel(composite, ""); //$NON-NLS-1$
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.FILL;
		gd1.horizontalSpan = 3;
		nameText.setLayoutData(gd1);

		labelEmailAdd = getWidgetFactory().createLabel(composite,
				Messages.getString("ContactPropertySection.EmailLbl")); //$NON-NLS-1$
		GridData gd2 = new GridData();
		labelEmailAdd.setLayoutData(gd2);

		emailAddText = getWidgetFactory().createLabel(composite, ""); //$NON-NLS-1$
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = SWT.FILL;
		gd3.grabExcessHorizontalSpace = true;
		gd3.horizontalSpan = 3;
		emailAddText.setLayoutData(gd3);

		labelStatus = getWidgetFactory().createLabel(composite,
				Messages.getString("ContactPropertySection.StatusLbl")); //$NON-NLS-1$
		GridData gd4 = new GridData();
		labelStatus.setLayoutData(gd4);

		statusText = getWidgetFactory().createLabel(composite, ""); //$NON-NLS-1$
		GridData gd5 = new GridData();
		gd5.horizontalAlignment = SWT.FILL;
		gd5.grabExcessHorizontalSpace = true;
		gd5.horizontalSpan = 1;
		statusText.setLayoutData(gd5);

		labelAlias = getWidgetFactory().createLabel(composite,
				Messages.getString("ContactPropertySection.AliasLbl")); //$NON-NLS-1$
		GridData gd6 = new GridData();
		gd6.horizontalSpan = 1;
		labelAlias.setLayoutData(gd6);

		// The only editable widget in the section; every other value is shown in a Label.
		alaisNameText = getWidgetFactory().createText(composite, ""); //$NON-NLS-1$
		GridData gd7 = new GridData();
		gd7.horizontalAlignment = SWT.FILL;
		gd7.grabExcessHorizontalSpace = true;
		alaisNameText.setLayoutData(gd7);
		alaisNameText.addModifyListener(listenerAlaisName);

		labelfingerPrint = getWidgetFactory().createLabel(composite,
				Messages.getString("ContactPropertySection.FingerPrintLbl")); //$NON-NLS-1$
		GridData gd10 = new GridData();
		labelfingerPrint.setLayoutData(gd10);

		fingerPrintText = getWidgetFactory().createLabel(composite, ""); //$NON-NLS-1$
		GridData gd11 = new GridData();
		/*
		 * To be inline with Name which is spanned to 3 columns.
		 */
		gd11.horizontalSpan = 3;
		fingerPrintText.setLayoutData(gd11);

		labelLastSeenDate = getWidgetFactory().createLabel(composite,
				Messages.getString("ContactPropertySection.LastSeenLbl")); //$NON-NLS-1$
		GridData gd8 = new GridData();
		labelLastSeenDate.setLayoutData(gd8);

		lastSeenDateText = getWidgetFactory().createLabel(composite, ""); //$NON-NLS-1$
		GridData gd9 = new GridData();
		gd9.horizontalAlignment = SWT.FILL;
		lastSeenDateText.setLayoutData(gd9);

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Assert.isTrue throws if the selection is not structured or its first element is not a
		// contact, so this section only accepts contact selections. Of a multi-selection, only the
		// first element is shown.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof IContact);
		this.iContact = (IContact) input;
		nameText.setText(iContact.getName());
		emailAddText.setText(iContact.getEmailAddress());
		statusText.setText(iContact.getStatusText());
		alaisNameText.setText(iContact.getAlaise());
		// Both placeholders use argument 0, so the one last-seen value is formatted once with the
		// default date style and once with the default time style, separated by a space.
		lastSeenDateText.setText(MessageFormat.format(
				"{0,date} {0,time}", iContact.getLastSeenDate())); //$NON-NLS-1$
		fingerPrintText.setText(iContact.getFingerPrint());

	}

	@Override
	public void refresh() {
		// Removing and then adding the same listener leaves the alias listener registered on the
		// field.
		alaisNameText.removeModifyListener(listenerAlaisName);
		alaisNameText.addModifyListener(listenerAlaisName);
	}

}
