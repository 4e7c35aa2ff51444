/*
 * Shows a login dialog where the user picks an existing account, enters its password, optionally
 * remembers it and signs in automatically, or opens a wizard to create a new account. Pressing OK
 * copies the chosen name and password into fields and starts a background thread. That thread's
 * run method calls login, stores the result in account and queues afterLogin on the UI thread.
 * afterLogin either saves preferences and closes the shell or shows an error and re-enables the
 * buttons. A successful wizard also fills account and closes the dialog, so callers read
 * getAccount after the shell is gone; plugin preferences carry the last login name, encrypted
 * password and auto sign-in flag between runs.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.resources.CollaberUiImages;
import com.norbero.collaber.utils.Security;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog extends TitleAreaDialog implements FocusListener, Runnable {

	private ICollaber collaber;
	/**
	 * Result of the dialog, written by the login thread in run or by createAccPressed, and null
	 * until one of them succeeds.
	 */
	private IAccount account;
	private Text passT, nameT;
	private Label cnameL, confermL, cpassL;
	private ScrolledComposite comp;
	private Combo accCmb;
	private Button btnCreateAccount, createaccL;
	private Text cpassT, confermPassT;
	private Button browseBtn;
	private Text filePathT;
	private Button impButton;
	private Composite parent;
	private Text impPassT;
	private Label impPassL;
	private Button rememberCheck;
	private Button autoSignInCheck;
	private Label statusL;
	private ProgressBar progress;
	/**
	 * Copies of the combo and password text, taken on the UI thread in startLoginThread because
	 * the login thread must not read SWT widgets itself.
	 */
	private String loginName;
	private String loginPassword;

	public LoginDialog(Shell parentShell, ICollaber collaber) {
		super(null);
		this.collaber = collaber;
		// create builds the shell and title area here, before open, so the setMessage, setTitle
		// and shell calls that follow have widgets to act on.
		create();
		setMessage(Messages.getString("LoginDialog.ChooseAccEnterPasswdTxt")); //$NON-NLS-1$
		setTitle(Messages.getString("LoginDialog.CollaberLoginDialogLbl")); //$NON-NLS-1$

		Shell shell = this.getShell();
		shell.setFocus();
		shell.setText(Messages.getString("LoginDialog.WelcomeToCollaberTxt")); //$NON-NLS-1$
		shell.setImage(CollaberUiImages.WINDOW.createImage());
		// Whenever the shell gains focus, focusGained moves the focus to the password field.
		shell.addFocusListener(this);
	}

	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.addFocusListener(this);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		// TitleBar seperator
		Label titleBarSeparator = new Label(composite, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite holder = new Composite(composite, SWT.NONE);
		GridLayout hLayout = new GridLayout(2, false);
		hLayout.horizontalSpacing = 10;
		hLayout.verticalSpacing = 10;
		holder.setLayout(hLayout);
		holder.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_CENTER));

		Label nameL = new Label(holder, SWT.NONE);
		nameL.setText(Messages.getString("LoginDialog.AccountNameLbl")); //$NON-NLS-1$
		nameL.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		accCmb = new Combo(holder, SWT.READ_ONLY);
		accCmb.setItems(collaber.getAccountNames());

		Preferences pref = CollaberUIPlugin.getDefault()
				.getPluginPreferences();
		String lastLogin = pref.getString(Messages
				.getString("LoginDialog.LastLoginTxt")); //$NON-NLS-1$

		// indexOf returns -1 for a name no longer in the list, and Combo ignores out-of-range
		// indices, so an unknown last login leaves nothing selected; select(0) is ignored in the
		// same way when there are no accounts.
		if (!lastLogin.equals("")) { //$NON-NLS-1$
			accCmb.select(accCmb.indexOf(lastLogin));
		} else {
			accCmb.select(0);
		}

		GridData combData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		combData.minimumWidth = 100;
		accCmb.setLayoutData(combData);

		Label passL = new Label(holder, SWT.NONE);
		passL.setText(Messages.getString("LoginDialog.PasswdLbl")); //$NON-NLS-1$
		passL.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		passT = new Text(holder, SWT.PASSWORD | SWT.BORDER);
		passT.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));

		// The stored password is decrypted and prefilled, and the remember box below starts
		// checked exactly when that decrypted value is non-empty.
		String password = pref.getString(Messages
				.getString("LoginDialog.PasswdTxt")); //$NON-NLS-1$
		password = Security.decryptPassword(password);
		passT.setText(password);

		rememberCheck = new Button(holder, SWT.CHECK);
		rememberCheck.setText(Messages
				.getString("LoginDialog.RememberPasswdLbl")); //$NON-NLS-1$
		GridData layRem = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 2, 1);
		layRem.horizontalIndent = 50;
		rememberCheck.setLayoutData(layRem);
		rememberCheck.setSelection(!password.equals("")); //$NON-NLS-1$
		rememberCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checking the box asks for confirmation: Yes enables auto sign-in, No unticks the
				// box again. Unchecking only disables auto sign-in and leaves its tick, but
				// afterLogin then stores false for it anyway.
				if (rememberCheck.getSelection()) {
					// warn that remembering the password is not advisable
					MessageBox msg = new MessageBox(new Shell(),
							SWT.ICON_WARNING | SWT.YES | SWT.NO);
					msg.setMessage(Messages
							.getString("LoginDialog.SavePasswordOptionProblemTxt")); //$NON-NLS-1$
					msg.setText(Messages.getString("LoginDialog.SecruityWarningTxt")); //$NON-NLS-1$
					int ret = msg.open();
					if (ret == SWT.YES) {
						autoSignInCheck.setEnabled(true);
					} else {
						rememberCheck.setSelection(false);
					}
				} else {
					autoSignInCheck.setEnabled(false);
				}
			}
		});

		autoSignInCheck = new Button(holder, SWT.CHECK);
		autoSignInCheck.setText(Messages.getString("LoginDialog.AutoLoginTxt")); //$NON-NLS-1$
		autoSignInCheck.setLayoutData(layRem);
		// Auto sign-in can be used only while remembering the password is on.
		autoSignInCheck.setEnabled(rememberCheck.getSelection());
		autoSignInCheck.setSelection(pref.getBoolean(Messages
				.getString("LoginDialog.AutoLoginOptionTxt"))); //$NON-NLS-1$

		statusL = new Label(composite, SWT.CENTER);
		statusL.setText(""); //$NON-NLS-1$
		GridData statusData = new GridData(
				SWT.FILL, SWT.TOP, true, false);
		statusL.setLayoutData(statusData);

		// The indeterminate bar stays hidden until okPressed starts a login, and afterLogin hides
		// it again after a failure.
		progress = new ProgressBar(composite, SWT.HORIZONTAL | SWT.SMOOTH
				| SWT.INDETERMINATE);
		progress.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		progress.setVisible(false);

		// seperator bar
		Label ButtonBarSeparator = new Label(composite, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		ButtonBarSeparator
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}

	/**
	 * YES_ID serves as the id of the create-account button, and buttonPressed routes it to
	 * createAccPressed.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		btnCreateAccount = createButton(parent, IDialogConstants.YES_ID,
				Messages.getString("LoginDialog.CreateAccountTxt"), false); //$NON-NLS-1$
		createButton(parent, IDialogConstants.OK_ID,
				Messages.getString("LoginDialog.OKTxt"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages.getString("LoginDialog.CancelTxt"), false); //$NON-NLS-1$
	}

	public IAccount getAccount() {
		return account;
	}

	protected void okPressed() {
		// A selected account and a non-blank password together start a login. All three buttons
		// are disabled so OK or Cancel cannot be pressed again while the thread runs. If an
		// account is selected but the password is blank, neither branch runs and nothing changes.
		if ((accCmb.getSelectionIndex() != -1 && (!passT.getText().trim().equals("")))) { //$NON-NLS-1$
			statusL.setForeground(new Color(getShell().getDisplay(), 0, 0, 0));
			statusL.setText(Messages.getString("LoginDialog.WaitTxt")); //$NON-NLS-1$
			progress.setVisible(true);
			btnCreateAccount.setEnabled(false);
			getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			startLoginThread();
		} else if ((accCmb.getSelectionIndex() == -1)) {
			statusL.setForeground(new Color(getShell().getDisplay(), 255, 0, 0));
			statusL.setText(Messages
					.getString("LoginDialog.SelectUserNameEnterPasswdTxt")); //$NON-NLS-1$
			accCmb.setFocus();
		}
	}

	private void startLoginThread() {
		loginName = accCmb.getText().trim();
		loginPassword = passT.getText().trim();
		// The login runs off the UI thread so the dialog stays responsive and the progress bar
		// keeps animating.
		Thread t = new Thread(this);
		t.start();
	}

	protected void cancelPressed() {
		// Disposing the shell closes the dialog; afterLogin and createAccPressed also finish
		// through here on success.
		if (getShell() != null) {
			getShell().dispose();
		}
	}

	protected void buttonPressed(int id) {
		if (id == IDialogConstants.OK_ID) {
			okPressed();
		} else if (id == IDialogConstants.CANCEL_ID) {
			cancelPressed();
		} else if (id == IDialogConstants.YES_ID) {
			createAccPressed();
		}
	}

	private void createAccPressed() {
		// The login shell is hidden while the modal wizard is open, and it is shown again only if
		// no account comes back.
		getShell().setVisible(false);
		WizardDialog w = new WizardDialog(Display.getCurrent().getActiveShell(), new NewAccountWizard());
		w.setPageSize(350, 300);
		w.setBlockOnOpen(true);
		if (w.open() == Window.OK) {
			// On OK the account is fetched from the wizard that owns the current page; any other
			// result leaves account null.
			this.account = ((NewAccountWizard)w.getCurrentPage().getWizard()).getAccount();
		} else {
			this.account = null;
		}
		if (account != null) {
			Preferences pref = CollaberUIPlugin.getDefault()
					.getPluginPreferences();
			// Saves the new account's name under a last-login key so a later dialog can preselect
			// it, then closes.
			pref.setValue(Messages.getString("LoginDialog.LastLoginPrefTxt"), //$NON-NLS-1$
					account.getName());

			CollaberUIPlugin.getDefault().savePluginPreferences();
			cancelPressed();
		} else {
			getShell().setVisible(true);
		}
	}

	public void focusGained(FocusEvent e) {
		passT.setFocus();
	}

	public void focusLost(FocusEvent e) {

	}

	@Override
	public void run() {
		// The finally block queues afterLogin even if login throws, and account then keeps
		// whatever value it already had. asyncExec hands afterLogin to the UI thread, where
		// widgets may be touched.
		try {
			account = collaber.login(loginName, loginPassword);
		} finally {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					afterLogin();
				}
			});
		}
	}

	private void afterLogin() {
		// A non-null account means success: the last login is saved, and the encrypted password
		// and auto sign-in flag are stored only when remember is ticked. Otherwise the two are
		// cleared to empty and false. On failure the password field is cleared, a red error is
		// shown, and the buttons disabled by okPressed are enabled again.
		if (account != null) {
			Preferences pref = CollaberUIPlugin.getDefault()
					.getPluginPreferences();
			pref.setValue(Messages.getString("LoginDialog.LastLoginTxt"), accCmb.getText().trim()); //$NON-NLS-1$
			if (rememberCheck.getSelection()) {
				pref.setValue(Messages.getString("LoginDialog.PasswordPrefTxt"), //$NON-NLS-1$
						Security.encryptPassword(passT.getText()));
				pref.setValue(Messages.getString("LoginDialog.AutoLoginPrefTxt"), autoSignInCheck.getSelection()); //$NON-NLS-1$
			} else {
				pref.setValue(Messages.getString("LoginDialog.PasswordPrefTxt"), ""); //$NON-NLS-1$ //$NON-NLS-2$
				pref.setValue(Messages.getString("LoginDialog.AutoLoginPrefTxt"), false); //$NON-NLS-1$
			}

			CollaberUIPlugin.getDefault().savePluginPreferences();
			cancelPressed();
		} else {
			passT.setText(""); //$NON-NLS-1$
			statusL.setForeground(new Color(getShell().getDisplay(), 255, 0, 0));
			statusL.setText(Messages
					.getString("LoginDialog.ErrorInvalidPasswordTxt")); //$NON-NLS-1$
			passT.setFocus();
			progress.setVisible(false);
			btnCreateAccount.setEnabled(true);
			getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}

}
