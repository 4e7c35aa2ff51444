/*
 * A title-area dialog that asks for the old password, a new one and a confirmation in three masked
 * single-line fields. When OK is pressed, check compares the trimmed old entry with the identity's
 * account password and requires a non-empty new password equal to the confirmation. Only then is
 * the password set on the account, a confirmation box shown and the dialog closed; otherwise the
 * title area explains the first problem found.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangePasswordDialog extends TitleAreaDialog {
	
	private Text oldPasswordText;
	private Text newPasswordText;
	private Text confirmPasswordText;
	IIdentity identity;

	public ChangePasswordDialog(Shell parentShell, IIdentity identity) {
		super(parentShell);
		this.identity = identity;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(
				Messages.getString("ChangePasswordDialog.ChangePassword"));
		setTitle(Messages.getString("ChangePasswordDialog.ChangePasswdTxt"));

		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns, so each label sits beside its text field and the three pairs stack into
		// rows.
		GridLayout thisLayout = new GridLayout(2, false);
		thisLayout.horizontalSpacing = 10;
		thisLayout.verticalSpacing = 20;
		composite.setLayout(thisLayout);
		GridData lblData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// lblData is shared by all three labels and txtData by all three text fields, so changing
		// either object changes every row.
		GridData txtData = new GridData(SWT.FILL, SWT.FILL, true, true);
		txtData.minimumWidth = 300;
		txtData.widthHint = 250;

		txtData.grabExcessHorizontalSpace = true;
		// Old password

		Label oldPasswordLbl = new Label(composite, SWT.NONE);
		oldPasswordLbl.setText(Messages
				.getString("ChangePasswordDialog.OldPasswdTxt")); //$NON-NLS-1$
		oldPasswordLbl.setLayoutData(lblData);
		oldPasswordText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		oldPasswordText.setLayoutData(txtData);
		
		// New password

		Label newPasswordLbl = new Label(composite, SWT.NONE);
		newPasswordLbl.setText(Messages
				.getString("ChangePasswordDialog.NewPasswdTxt")); //$NON-NLS-1$
		newPasswordLbl.setLayoutData(lblData);
		newPasswordText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		newPasswordText.setLayoutData(txtData);
		
		// Confirm password

		Label confirmPasswordLbl = new Label(composite, SWT.NONE);
		confirmPasswordLbl.setText(Messages
				.getString("ChangePasswordDialog.ConfirmPasswsTxt")); //$NON-NLS-1$
		confirmPasswordLbl.setLayoutData(lblData);
		confirmPasswordText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		confirmPasswordText.setLayoutData(txtData);

		return composite;
	}
	
	/**
	 * The old entry is trimmed before comparing, but the new and confirmation texts are compared
	 * exactly, so "abc " and "abc" do not match here.
	 */
	public boolean check() {
		if (oldPasswordText.getText().trim()
				.equals(identity.getAccount().getPassword())
				&& !newPasswordText.getText().equals("")
				&& newPasswordText.getText().equals(
						confirmPasswordText.getText())) {
			setMessage(Messages
					.getString("ChangePasswordDialog.CompleteTxt"));
			return true;
		}
		// On failure the message comes from setMessage, which tests empty old, empty new, mismatch
		// and wrong old password in that order and shows only the first that applies.
		setMessage();
		return false;
	}
	
	private void setMessage() {
		if (oldPasswordText.getText().equals("")) {
			setMessage(Messages
					.getString("ChangePasswordDialog.ErrorOldPasswdEmptyTxt"));
		} else if (newPasswordText.getText().equals("")) {
			setMessage(Messages
					.getString("ChangePasswordDialog.ErrorNewPasswdEmptyTxt"));
		} else if (!newPasswordText.getText().trim()
				.equals(confirmPasswordText.getText().trim())) {
			setMessage(Messages
					.getString("ChangePasswordDialog.ErrorPasswdNotMatchTxt"));
		} else if (!oldPasswordText.getText().trim()
				.equals(identity.getAccount().getPassword())) {
			setMessage(Messages
					.getString("ChangePasswordDialog.ErrorOldPasswdWrong"));
		}
	}
	
	/**
	 * If check fails the dialog stays open with its message, and the account is left unchanged.
	 */
	protected void okPressed() {
		if (check()) {
			IAccount acc = identity.getAccount();
			// The untrimmed new text is stored, so leading or trailing spaces become part of the
			// password.
			acc.setPassword(newPasswordText.getText());
			MessageDialog.openInformation(getShell(), Messages
					.getString("ChangePasswordDialog.TitlePasswordChanged"),
					Messages
							.getString("ChangePasswordDialog.MessageChangeSuccessful"));
			// Runs after the information box is dismissed, setting the OK return code and closing
			// the dialog.
			super.okPressed();
		}
	}
}
