/*
 * Property sheet tab for a selected member. Name, email, status, fingerprint and last-seen time
 * appear as read-only labels; the alias is an editable field written straight back to the member's
 * contact. createControls builds the four-column grid once. setInput fills it from the first
 * selected element, which must be an IMember.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IMember;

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

public class MemberPropertySection extends AbstractPropertySection {

	private IMember iMember;
	private Label labelName;
	private Label labelEmailAdd;
	private Label labelStatus;
	private Label labelAlias;
	private Label labelLastSeenDate;
	private Label labelfingerPrint;
	private Label nameText;
	private Label emailAddText;
	private Label statusText;
	private Text alaisNameText;
	private Label lastSeenDateText;
	private Label fingerPrintText;

	// stores the edited alias on the member's contact
	private ModifyListener listenerAliasName = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			iMember.getContact().setAlaise(alaisNameText.getText());
		}
	};

	@Override
	public void createControls(final Composite parent,
			final TabbedPropertySheetPage aTabbedPropertySheetPage) {

		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory()
				.createComposite(parent, SWT.NONE);
		// Four columns. Name, email and fingerprint rows pair a label with a value spanning three
		// cells; status and alias share one row; last seen takes two cells.
		GridLayout gridLayout = new GridLayout(4, false);
		composite.setLayout(gridLayout);

		labelName = getWidgetFactory().createLabel(composite,
				Messages.getString("MemberPropertySection.NameLbl"));
		GridData gd = new GridData();
		labelName.setLayoutData(gd);

		nameText = getWidgetFactory().createLabel(composite, "");
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.FILL;
		gd1.horizontalSpan = 3;
		nameText.setLayoutData(gd1);

		labelEmailAdd = getWidgetFactory().createLabel(composite,
				Messages.getString("MemberPropertySection.EmailLbl"));
		GridData gd2 = new GridData();
		labelEmailAdd.setLayoutData(gd2);

		emailAddText = getWidgetFactory().createLabel(composite, "");
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = SWT.FILL;
		gd3.grabExcessHorizontalSpace = true;
		gd3.horizontalSpan = 3;
		emailAddText.setLayoutData(gd3);

		labelStatus = getWidgetFactory().createLabel(composite,
				Messages.getString("MemberPropertySection.StatusLbl"));
		GridData gd4 = new GridData();
		labelStatus.setLayoutData(gd4);

		statusText = getWidgetFactory().createLabel(composite, "");
		GridData gd5 = new GridData();
		gd5.horizontalAlignment = SWT.FILL;
		gd5.grabExcessHorizontalSpace = true;
		statusText.setLayoutData(gd5);

		labelAlias = getWidgetFactory().createLabel(composite,
				Messages.getString("MemberPropertySection.AliasLbl"));
		GridData gd6 = new GridData();
		gd6.horizontalSpan = 1;
		labelAlias.setLayoutData(gd6);

		alaisNameText = getWidgetFactory().createText(composite, "");
		GridData gd7 = new GridData();
		gd7.horizontalAlignment = SWT.FILL;
		gd7.grabExcessHorizontalSpace = true;
		alaisNameText.setLayoutData(gd7);
		alaisNameText.addModifyListener(listenerAliasName);

		labelfingerPrint = getWidgetFactory().createLabel(composite,
				Messages.getString("MemberPropertySection.FingerPrintLbl"));
		GridData gd10 = new GridData();
		labelfingerPrint.setLayoutData(gd10);
		fingerPrintText = getWidgetFactory().createLabel(composite, "");
		GridData gd11 = new GridData();
		gd11.horizontalSpan = 3;
		fingerPrintText.setLayoutData(gd11);

		labelLastSeenDate = getWidgetFactory().createLabel(composite,
				Messages.getString("MemberPropertySection.LastSeenLbl"));
		GridData gd8 = new GridData();
		labelLastSeenDate.setLayoutData(gd8);

		lastSeenDateText = getWidgetFactory().createLabel(composite, "");
		GridData gd9 = new GridData();
		gd9.horizontalAlignment = SWT.FILL;
		lastSeenDateText.setLayoutData(gd9);

	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Assert.isTrue throws when false, so a non-structured selection or a non-member fails
		// here; with several selected, only the first is shown.
		Assert.isTrue(selection instanceof IStructuredSelection);
		Object input = ((IStructuredSelection) selection).getFirstElement();
		Assert.isTrue(input instanceof IMember);
		// Assigned before the fields are filled, so the alias listener fired by setText below
		// writes to this member.
		iMember = ((IMember) input);

		nameText.setText(iMember.getName());
		emailAddText.setText(iMember.getContact().getEmailAddress());
		statusText.setText(iMember.getContact().getStatusText());
		alaisNameText.setText(iMember.getContact().getAlaise());
		// One date argument is formatted twice, as date then time in the default locale's styles;
		// the value must be a Date or number for these formats.
		lastSeenDateText.setText(MessageFormat.format("{0,date} {0,time}",
				iMember.getContact().getLastSeenDate()));
		fingerPrintText.setText(iMember.getContact().getFingerPrint());

	}

	/**
	 * Detaches and reattaches the alias listener without reloading any field; setInput is what
	 * fills the controls.
	 */
	public void refresh() {
		alaisNameText.removeModifyListener(listenerAliasName);
		alaisNameText.addModifyListener(listenerAliasName);
	}
}
