/*
 * Modal dialog that asks for a password in a masked text field. On OK the text is copied into a
 * field before the dialog closes, so getPassword still works after the widgets are disposed. If
 * the dialog is cancelled, getPassword returns the empty string.
 */
package com.norbero.collaber.workspace.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordDialogBox extends Dialog {

	private Text password;
	private Label passwd;
	/**
	 * Starts empty and changes only in okPressed.
	 */
	private String stPassword = "";

	protected PasswordDialogBox(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.getString("PasswordDialogBox.EnterPasswordTxt")); //$NON-NLS-1$
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 20;
		layout.marginTop = 20;
		comp.setLayout(layout);
		passwd = new Label(comp, SWT.CENTER);
		GridData data1 = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		passwd.setText(Messages.getString("PasswordDialogBox.PasswordLbl")); //$NON-NLS-1$
		passwd.setLayoutData(data1);
		// This replaces data1, so the label does not grab extra horizontal space.
		passwd.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		password = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		data.minimumWidth = 200;
		password.setLayoutData(data);
		// The superclass builds the dialog area and the button bar in the same parent. This method
		// still returns the field's composite.
		super.createContents(parent);
		return comp;
	}
	public String getPassword() {
		return stPassword;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes the text widget.
		stPassword = password.getText();
		super.okPressed();
	}
}
