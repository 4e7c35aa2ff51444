/*
 * Shows a dialog that asks for an email address and a password for importing contacts, with a
 * title built from the selection string passed to the constructor. okPressed copies both text
 * fields into plain fields before the dialog closes, because closing disposes the Text widgets;
 * callers read getEmail and getPassword after the dialog returns.
 */
package com.norbero.collaber.ui.internal.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportContactsFromAddressbookDialog extends Dialog {

	private String from;
	private Text textEmail;
	private Text textPassword;

	private String email;
	private String password;

	protected ImportContactsFromAddressbookDialog(Shell parentShell,
			String selection) {
		super(parentShell);
		// Used only as the argument of the title message lookup.
		this.from = selection;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		getShell().setText(Messages.getString("ImportContactsFromAddressbookDialog.ImportContacts")); //$NON-NLS-1$

		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: each label sits beside its text field, and the two title labels span both
		// columns.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label lbTitle = new Label(composite, SWT.WRAP);
		lbTitle.setText(Messages.getString(
				"ImportContactsFromAddressbookDialog.TitleImportContacts", from)); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		lbTitle.setLayoutData(data);

		lbTitle = new Label(composite, SWT.WRAP);
		lbTitle.setText(Messages.getString("ImportContactsFromAddressbookDialog.NotStore")); //$NON-NLS-1$
		lbTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2,
				1));

		Label lbEmail = new Label(composite, SWT.NONE);
		lbEmail.setText(Messages.getString("ImportContactsFromAddressbookDialog.EmailAddress")); //$NON-NLS-1$
		lbEmail.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));

		textEmail = new Text(composite, SWT.BORDER);
		textEmail.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Label lbPasswprd = new Label(composite, SWT.NONE);
		lbPasswprd.setText(Messages.getString("ImportContactsFromAddressbookDialog.Password")); //$NON-NLS-1$
		lbPasswprd
				.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));

		// SWT.PASSWORD masks the typed characters.
		textPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		textPassword
				.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		return parent;
	}

	/**
	 * Stays null unless OK was pressed, for example after Cancel.
	 */
	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	@Override
	protected void okPressed() {
		// The values are read here, while the widgets still exist; super.okPressed then closes the
		// dialog.
		email = textEmail.getText();
		password = textPassword.getText();

		super.okPressed();
	}

	/**
	 * Only delegates, so the standard OK and Cancel buttons of Dialog are created.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
}
