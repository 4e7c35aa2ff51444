/*
 * Modal options dialog for saving a workspace, with checkboxes for tool contents and members and
 * an optional password typed twice. Callers may preset saveToolData and saveMembers before open,
 * which shows those boxes checked and locked. Three listeners keep the OK button and the caution
 * label in step with the password fields: while the password box is checked, OK stays disabled
 * until the key listeners see both fields match and reach at least 8 characters. okPressed copies
 * the choices into the public fields, which callers read after open returns OK.
 */
package com.norbero.collaber.workspace.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TemplateOptionsDialog extends Dialog {

	private Group dataGroup;

	private Group passwordGroup;

	private Button memberButton;

	private Label label1;

	private CLabel cLabel2;

	private Text confirmPasswordText;

	private Text passwordText;

	private CLabel cLabel1;

	private Label caution;

	/**
	 * createDialogArea reads this to lock the box, and okPressed sets it. okPressed only ever sets
	 * it to true, so a preset true survives.
	 */
	public boolean saveToolData = false;

	public boolean saveMembers = false;

	public boolean setPwd = false;

	private Composite dialogShell;

	private Button contentButton;

	private Button pwdButton;

	/**
	 * Null unless the password box is checked at OK. It then holds the first field's text, which
	 * the key listeners have compared with the confirmation and the 8-character minimum.
	 */
	public String password;

	protected TemplateOptionsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// getShell already works here because Dialog creates its shell before building the dialog
		// area.
		Shell shell = getShell();
		{
			shell.setText(Messages.getString("TemplateOptionsDialog.TemplateOptionsTxt")); //$NON-NLS-1$
		}

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		dataGroup = new Group(comp, SWT.NONE);
		dataGroup.setText(Messages.getString("TemplateOptionsDialog.DataTxt")); //$NON-NLS-1$
		dataGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout innerlayout1 = new GridLayout(1, true);
		dataGroup.setLayout(innerlayout1);

		label1 = new Label(dataGroup, SWT.NONE);
		label1.setText(Messages.getString("TemplateOptionsDialog.IncludeFollowingTxt")); //$NON-NLS-1$

		contentButton = new Button(dataGroup, SWT.CHECK | SWT.LEFT);
		contentButton.setText(Messages.getString("TemplateOptionsDialog.ContentsInAllToolsTxt")); //$NON-NLS-1$
		// The preset is read at this point, so it must be set before open. Disabling the box stops
		// the user from unchecking a forced option.
		if (this.saveToolData) {
			contentButton.setSelection(true);
			contentButton.setEnabled(false);
		}

		memberButton = new Button(dataGroup, SWT.CHECK | SWT.LEFT);
		memberButton.setText(Messages.getString("TemplateOptionsDialog.MembersInWorkspaceTxt")); //$NON-NLS-1$
		if (this.saveMembers) {
			memberButton.setSelection(true);
			memberButton.setEnabled(false);
		}

		passwordGroup = new Group(comp, SWT.NONE);
		passwordGroup.setText(Messages.getString("TemplateOptionsDialog.PasswordTxt")); //$NON-NLS-1$
		{
			passwordGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns: the checkbox spans both, and each label sits left of its text field.
			GridLayout innerlayout2 = new GridLayout(2, false);
			passwordGroup.setLayout(innerlayout2);
			pwdButton = new Button(passwordGroup, SWT.CHECK | SWT.LEFT);
			pwdButton.setText(Messages.getString("TemplateOptionsDialog.SetPasswordToProtectTxt")); //$NON-NLS-1$
			pwdButton.addSelectionListener(listener);
			final GridData button2LData1 = new GridData(GridData.FILL_HORIZONTAL);
			button2LData1.horizontalSpan = 2;
			pwdButton.setLayoutData(button2LData1);
			cLabel1 = new CLabel(passwordGroup, SWT.RIGHT);
			cLabel1.setText(Messages.getString("TemplateOptionsDialog.PassWordLbl")); //$NON-NLS-1$
			passwordText = new Text(passwordGroup, SWT.PASSWORD | SWT.BORDER);
			// Both fields start read-only; checking pwdButton is the only way to make them
			// editable.
			passwordText.setEditable(false);
			passwordText.addKeyListener(pwdKeyListener);
			{
				cLabel2 = new CLabel(passwordGroup, SWT.RIGHT);
				cLabel2.setText(Messages.getString("TemplateOptionsDialog.ConfirmPasswordLbl")); //$NON-NLS-1$
				confirmPasswordText = new Text(passwordGroup, SWT.PASSWORD | SWT.BORDER);
				confirmPasswordText.setEditable(false);
				confirmPasswordText.addKeyListener(confirmPwdListener);
			}
		}
		{
			// Status line for password errors. The listeners set its text and turn it red when
			// they reject the input.
			caution = new Label(comp, SWT.NONE);
			caution.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			caution.setText(" ");
		}
		return comp;
	}

	/**
	 * On each key release in the confirmation field, enables OK when both fields match and the
	 * password has at least 8 characters. Otherwise, while both fields are editable, it disables
	 * OK and shows the mismatch warning. For example, "abcdefgh" against "abcdefg" disables OK,
	 * and typing a final "h" enables it.
	 */
	private KeyListener confirmPwdListener = new KeyListener() {

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			if (passwordText.getText().equals(confirmPasswordText.getText())
					&& passwordText.getText().length() >= 8) {
				caution.setText(" "); //$NON-NLS-1$
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			} else {
				if (passwordText.getEditable() && confirmPasswordText.getEditable()) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					caution.setForeground(new Color(getShell().getDisplay(), 255, 0, 0));
					caution.setText(Messages.getString("TemplateOptionsDialog.ErrorPasswordNotMatchTxt")); //$NON-NLS-1$
				}
			}
		}
	};
	/**
	 * Below 8 characters shows the length warning and disables OK; from 8 on, applies the same
	 * match check as the confirm field. Tab or Enter moves focus to the confirm field.
	 */
	private KeyListener pwdKeyListener = new KeyListener() {

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// A 7-character password shows the length warning even when the confirmation matches,
			// because the match check runs only from 8 characters on.
			if (passwordText.getText().length() >= 8) {
				if (passwordText.getText().equals(confirmPasswordText.getText())
						&& passwordText.getText().length() >= 8) {
					caution.setText(" "); //$NON-NLS-1$
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				} else {
					if (passwordText.getEditable() && confirmPasswordText.getEditable()) {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
						caution.setForeground(new Color(getShell().getDisplay(), 255, 0, 0));
						caution.setText(Messages.getString("TemplateOptionsDialog.ErrorPasswordNotMatchTxt")); //$NON-NLS-1$
					}
				}
				if (e.keyCode == SWT.TAB || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					confirmPasswordText.setFocus();
				}
			} else {
				if (passwordText.getEditable() && confirmPasswordText.getEditable()) {
					getButton(IDialogConstants.OK_ID).setEnabled(false);
					caution.setForeground(new Color(getShell().getDisplay(), 255, 0, 0));
					caution.setText(Messages.getString("TemplateOptionsDialog.ErrorPasswordLengthTxt")); //$NON-NLS-1$
				}
			}
		}
	};
	/**
	 * Checking the box makes both fields editable, focuses the first and disables OK until a key
	 * listener accepts the password. Unchecking locks and clears both fields, blanks the caution
	 * and re-enables OK, so okPressed will leave password null.
	 */
	private SelectionListener listener = new SelectionListener() {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (pwdButton.getSelection()) {
				confirmPasswordText.setEditable(true);
				passwordText.setEditable(true);
				passwordText.setFocus();
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				caution.setForeground(new Color(getShell().getDisplay(), 255, 0, 0));
				caution.setText(Messages.getString("TemplateOptionsDialog.ErrorEnterPasswordTxt")); //$NON-NLS-1$
			} else {
				confirmPasswordText.setEditable(false);
				passwordText.setEditable(false);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				passwordText.setText(""); //$NON-NLS-1$
				confirmPasswordText.setText(""); //$NON-NLS-1$
				caution.setText(""); //$NON-NLS-1$
			}
		}

	};

	/**
	 * Flags are only set to true, never cleared, so presets survive. The password is read only
	 * while its box is checked. close is called without setting a return code, so open reports the
	 * window's default code, which is OK in JFace.
	 */
	@Override
	protected void okPressed() {
		if (contentButton.getSelection()) {
			saveToolData = true;
		}
		if (memberButton.getSelection()) {
			saveMembers = true;
		}
		if (pwdButton.getSelection()) {
			password = passwordText.getText();
		}
		close();
	}

}
