/*
 * Preference page with four check boxes backed by the preference keys remember_password,
 * auto_login, hide_to_system_tray and ask_on_exit. createContents reads their starting state from
 * the UI plugin's Preferences. A listener lets auto sign-in be used only while remember-password
 * is checked, and only after the user accepts a warning. performApply writes all four choices back
 * and saves them; performOk runs the same path, while Restore Defaults does nothing.
 */
package com.norbero.collaber.ui.internal.preference;

import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.utils.Security;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CollaberWorkbenchPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Button rememberCheck;
	private Button autoSignInCheck;
	private Button btConfirmExit;

	private Button btHideOnMinimize;

	public CollaberWorkbenchPreferencePage() {
		super();
	}

	public CollaberWorkbenchPreferencePage(String title) {
		super(title);
	}

	public CollaberWorkbenchPreferencePage(String title, ImageDescriptor image) {
		super(title, image);

	}

	@Override
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		Preferences pref = CollaberUIPlugin.getDefault()
				.getPluginPreferences();

		rememberCheck = new Button(composite, SWT.CHECK);
		rememberCheck
				.setText(Messages
						.getString("CollaberWorkbenchPreferencePage.RememberPasswordTxt")); //$NON-NLS-1$
		// Spans two columns with a 50 px indent. The same GridData object is later set on
		// autoSignInCheck, so both boxes share one layout data.
		GridData layRem = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		layRem.horizontalIndent = 50;
		rememberCheck.setLayoutData(layRem);

		// The key passed to getString is itself looked up from Messages, so the entry read is
		// whatever that message resolves to; the value is decrypted before the emptiness test.
		String password = pref
				.getString(Messages
						.getString("CollaberWorkbenchPreferencePage.PasswordTxt")); //$NON-NLS-1$

		password = Security.decryptPassword(password);
		// A non-empty decrypted password starts the box checked and an empty one leaves it
		// unchecked. decryptPassword must not return null, or equals throws.
		rememberCheck.setSelection(!password.equals("")); //$NON-NLS-1$

		autoSignInCheck = new Button(composite, SWT.CHECK);
		autoSignInCheck
				.setText(Messages
						.getString("CollaberWorkbenchPreferencePage.AutoLoginTxt")); //$NON-NLS-1$
		autoSignInCheck.setLayoutData(layRem);
		// Auto sign-in is editable only while remember is checked, yet its checked state is loaded
		// from auto_login regardless.
		autoSignInCheck.setEnabled(rememberCheck.getSelection());
		autoSignInCheck.setSelection(pref.getBoolean("auto_login")); //$NON-NLS-1$

		btHideOnMinimize = new Button(composite, SWT.CHECK);
		btHideOnMinimize
				.setText(Messages
						.getString("CollaberWorkbenchPreferencePage.HideToSystemTray")); //$NON-NLS-1$
		btHideOnMinimize.setSelection(pref.getBoolean("hide_to_system_tray")); //$NON-NLS-1$

		btConfirmExit = new Button(composite, SWT.CHECK);
		btConfirmExit
				.setText(Messages
						.getString("CollaberWorkbenchPreferencePage.ConfirmExit")); //$NON-NLS-1$
		btConfirmExit.setSelection(pref.getBoolean("ask_on_exit")); //$NON-NLS-1$

		// Register Listeners
		rememberCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking remember shows a Yes/No warning: Yes enables auto sign-in, and No
				// unchecks remember again. That programmatic setSelection fires no selection
				// event, so the else branch does not run and auto sign-in keeps its earlier state.
				if (CollaberWorkbenchPreferencePage.this.rememberCheck
						.getSelection()) {
					MessageBox msg = new MessageBox(new Shell(), SWT.YES
							| SWT.NO | SWT.ICON_WARNING);
					msg.setMessage(Messages
							.getString("CollaberWorkbenchPreferencePage.InfoProblemSavePasswordTxt")); //$NON-NLS-1$
					msg.setText(Messages
							.getString("CollaberWorkbenchPreferencePage.SecurityWarningTxt")); //$NON-NLS-1$
					int ret = msg.open();
					if (ret == SWT.YES) {
						CollaberWorkbenchPreferencePage.this.autoSignInCheck
								.setEnabled(true);
					} else {
						CollaberWorkbenchPreferencePage.this.rememberCheck
								.setSelection(false);
					}
				} else {
					// Unchecking both disables and clears auto sign-in, matching what performApply
					// stores in its else branch.
					CollaberWorkbenchPreferencePage.this.autoSignInCheck
							.setEnabled(false);
					CollaberWorkbenchPreferencePage.this.autoSignInCheck
							.setSelection(false);
				}
			}
		});

		return composite;

	}

	@Override
	protected void performApply() {
		Preferences pref = CollaberUIPlugin.getDefault()
				.getPluginPreferences();

		// Register/Update password
		if (rememberCheck.getSelection()) {
			// Encrypts the current account's password; CollaberUIPlugin.getAccount() must be
			// non-null here.
			pref.setValue(
					"remember_password", Security.encryptPassword(CollaberUIPlugin.getAccount().getPassword())); //$NON-NLS-1$
			pref.setValue("auto_login", autoSignInCheck.getSelection()); //$NON-NLS-1$
		} else {
			// Clearing writes the encrypted form of an empty password together with auto_login
			// false.
			pref.setValue("remember_password", Security.encryptPassword("")); //$NON-NLS-1$ //$NON-NLS-2$
			pref.setValue("auto_login", false); //$NON-NLS-1$
		}

		// The tray and exit choices are stored whatever the remember state, and
		// savePluginPreferences below then persists everything.
		pref.setValue("ask_on_exit", btConfirmExit.getSelection()); //$NON-NLS-1$
		pref.setValue("hide_to_system_tray", btHideOnMinimize.getSelection()); //$NON-NLS-1$

		// Save the plugin settings
		CollaberUIPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Restore Defaults leaves every check box as it is, and PreferencePage's own default handling
	 * is not called.
	 */
	@Override
	protected void performDefaults() {
		// Don't restore preferences defaults
	}

	public void init(IWorkbench workbench) {
		// Installs the workbench store as the page store, while every value this page shows and
		// saves goes through the plugin's Preferences instead.
		setPreferenceStore(PlatformUI.getPreferenceStore());

	}

	@Override
	public boolean performOk() {
		// OK runs the same write-and-save path as Apply, then returns PreferencePage's own
		// performOk result.
		performApply();
		return super.performOk();
	}

}
