/*
 * Builds a fixed-position form with user name, password and retype-password fields inside a group,
 * under a centered heading. The three getters return the trimmed text of those fields.
 * setPageComplete(true) is called as soon as the controls exist, so the page counts as complete
 * whatever is typed.
 */
package com.norbero.collaber.ui.internal;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard Page for user account activation.
 		This page shows for creating user name and password for user Account.
 		
 */
public class NewUserAccountActivationPage2 extends WizardPage {
	
	private Group accGrp;
	private Label userNameTxt;
	private Text userName;
	private Label rePwdLbl;
	private Text rePwdTxt;
	private Label headingLbl;
	private Text PwdTxt;
	private Label pwdLbl;

    public NewUserAccountActivationPage2(String title) {
		super(title);
	}
	
	public void createControl(Composite parent) {
		setTitle(Messages.getString("NewUserAccountActivationPage2.AccActiveWizardTxt"));
		Composite container = new Composite(parent, SWT.NULL);
		
		accGrp = new Group(container, SWT.NONE);
		// With a null layout, every child needs explicit setBounds coordinates relative to the
		// group. A widget added without bounds stays at zero size and is invisible.
		accGrp.setLayout(null);
		accGrp.setBounds(31, 65, 270, 166);
		
		userNameTxt = new Label(accGrp, SWT.NONE);
		userNameTxt.setText(Messages.getString("NewUserAccountActivationPage2.UserNameTxt"));
		userNameTxt.setBounds(9, 28, 78, 17);
		userNameTxt.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD, false, false));
		
		pwdLbl = new Label(accGrp, SWT.NONE);
		pwdLbl.setText(Messages.getString("NewUserAccountActivationPage2.PasswordTxt"));
		pwdLbl.setBounds(8, 67, 74, 23);
		pwdLbl.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD, false, false));
		
		PwdTxt = new Text(accGrp, SWT.BORDER);
		PwdTxt.setBounds(108, 65, 118, 21);
		// The echo char only masks what is displayed; getText still returns the characters
		// actually typed.
		PwdTxt.setEchoChar('*');
		
		rePwdTxt = new Text(accGrp, SWT.BORDER);
		rePwdTxt.setBounds(108, 107, 118, 21);
		rePwdTxt.setEchoChar('*');
		
		rePwdLbl = new Label(accGrp, SWT.NONE);
		rePwdLbl.setText(Messages.getString("NewUserAccountActivationPage2.ReTypePassword"));
		rePwdLbl.setBounds(8, 106, 92, 30);
		rePwdLbl.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD, false, false));
		
		userName = new Text(accGrp, SWT.BORDER);
		userName.setBounds(108, 30, 118, 21);
		
		headingLbl = new Label(container, SWT.CENTER);
		headingLbl.setText(Messages.getString("NewUserAccountActivationPage2.NewCollaberAccountTxt"));
		headingLbl.setBounds(31, 19, 287, 30);
		headingLbl.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD, false, true));
		// setControl registers the container as this page's top control, which the wizard needs
		// before it can show the page.
		setControl(container);
		setPageComplete(true);

	}

	/**
	 * The fields are null until createControl runs, so calling any getter before then throws
	 * NullPointerException. trim strips only leading and trailing whitespace, e.g. " bob " becomes
	 * "bob".
	 */
	public String getUsername() {
		System.out.println(userName.getText().trim());
		return userName.getText().trim();
	}

	public String getPassWord() {
		return PwdTxt.getText().trim();
	}

	/**
	 * Checking that the two passwords match is left to the caller. Because both are trimmed, "abc
	 * " and "abc" compare equal.
	 */
	public String getRePassWord() {
		return rePwdTxt.getText().trim();
	}

}
