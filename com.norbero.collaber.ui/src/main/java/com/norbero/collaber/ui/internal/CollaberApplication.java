/*
 * Runs the application: sign-in or first-account creation, startup extension hooks, account
 * activation, and then the workbench. run takes the account through login, activation and the
 * workbench loop, and after the workbench closes it calls the startup logoff hooks and logs the
 * account off. The instance also listens for relay status changes, and any change closes the
 * workbench. The display, login shell and system tray are static so other classes in the package
 * can reach them through the static accessors.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IRelayStatusMonitor;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.ICollaberStartup;
import com.norbero.collaber.utils.Security;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CollaberApplication implements IApplication, IRelayStatusMonitor {

	private static Display display = null;
	private ICollaber collaber;
	private ArrayList<ICollaberStartup> startups = new ArrayList<ICollaberStartup>();

	private static Shell shell;

	private static SystemTray sysTray;

	public Object run(IApplicationContext context) throws Exception {
		collaber = CollaberPlugin.getCollaber();

		Preferences pref = CollaberPlugin.getDefault().getPluginPreferences();
		// The core plugin's INSERVERMODE preference is set to false on each desktop start.
		pref.setValue("INSERVERMODE", false); //$NON-NLS-1$
		display = PlatformUI.createDisplay();

		shell = new Shell(display);

		IAccount acc = null;
		// If any account exists, the user logs in (possibly automatically); otherwise a wizard
		// creates the first account.
		if (collaber.getAccountNames().length > 0) {
			acc = doLoginWithDialog();
		} else {
			acc = createAccountWithWizard();
		}
		if (acc != null) {
			callStartupLogin(acc);
			CollaberUIPlugin.setAccount(acc);
			// If activation is cancelled, the application exits without opening the workbench.
			if (!checkAndActivateAccount(acc)) {
				return EXIT_OK;
			}
			try {
				// This blocks until the workbench closes; the logoff calls after it run only on a
				// normal return.
				int returnCode = PlatformUI.createAndRunWorkbench(display, new CollaberWorkbenchAdvisor(acc
						.getDefaultIdentity()));
				callStartupLogoff(acc);
				collaber.logoff(acc);
				// A workbench restart request is passed on as an application restart; every other
				// outcome exits normally, including an exception, which is printed.
				if (returnCode == PlatformUI.RETURN_RESTART) {
					return IApplication.EXIT_RESTART;
				}
				return IApplication.EXIT_OK;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return EXIT_OK;
	}

	/**
	 * Loads each contribution to the startup extension point and collects it in startups, so the
	 * same objects later receive accountLogoff. Contributions that fail to load are printed and
	 * skipped.
	 */
	private void callStartupLogin(IAccount acc) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.norbero.collaber.ui.startup"); //$NON-NLS-1$
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					ICollaberStartup obj = (ICollaberStartup) element.createExecutableExtension("class"); //$NON-NLS-1$
					startups.add(obj);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
		for (ICollaberStartup startup : startups) {
			startup.accountLogin(acc);
		}
	}

	private void callStartupLogoff(IAccount acc) {
		for (ICollaberStartup startup : startups) {
			startup.accountLogoff(acc);
		}

	}

	/**
	 * Registers this object as the relay monitor before the activation check, so relay changes
	 * close the workbench even for already activated accounts.
	 */
	private boolean checkAndActivateAccount(IAccount acc) {
		acc.getDefaultIdentity().setRelayStatusMonitor(this);
		if (acc.isActivated()) {
			return true;
		}
		// Only the first relay of the default identity decides which activation wizard is used;
		// with no wizard for it, the account is marked activated directly.
		String relay = acc.getDefaultIdentity().getRelays()[0];
		IWizard wizard = getWizardForRelay(relay);
		if (wizard == null) {
			acc.setActivated(true);
			return true;
		}
		WizardDialog w = new WizardDialog(null, wizard);
		w.setBlockOnOpen(true);
		if (w.open() == Window.OK) {
			acc.setActivated(true);
			return true;
		}
		return false;
	}

	private IWizard getWizardForRelay(String relay) {
		return ActivationWizardManager.getInstance().getWiardForRelay(relay);
	}

	private IAccount createAccountWithWizard() {
		WizardDialog w = new WizardDialog(null, new NewAccountWizard());
		// The dialog opens at 350 by 300 and blocks; on OK the new account is read from the wizard
		// behind the current page.
		w.setPageSize(350, 300);
		w.setBlockOnOpen(true);
		if (w.open() == Window.OK) {
			return ((NewAccountWizard) w.getCurrentPage().getWizard()).getAccount();
		}
		return null;
	}

	/**
	 * Creates the tray only once; later calls do nothing while a tray exists.
	 */
	static void createSystemTray(ArrayList list, IWorkbenchWindow window) {
		if (sysTray == null) {
			sysTray = new SystemTray(list, window);
			sysTray.run();
		}
	}

	static void disposeSystemTray() {
		sysTray.cleanup();
	}

	private IAccount doLoginWithDialog() {
		Preferences pref = CollaberUIPlugin.getDefault().getPluginPreferences();
		// Preference keys are read through Messages, so they must match the keys used where these
		// values are saved.
		String accName = pref.getString(Messages.getString("CollaberApplication.LastLoginPrefTxt")); //$NON-NLS-1$
		String password = pref.getString(Messages.getString("CollaberApplication.PasswordPrefTxt")); //$NON-NLS-1$

		boolean autoLogin = pref.getBoolean(Messages.getString("CollaberApplication.AutoLoginPrefTxt")); //$NON-NLS-1$
		// Auto-login uses the stored account name and decrypted password; if that login returns
		// null, the login dialog is shown instead.
		if (autoLogin) {
			IAccount acc = collaber.login(accName, Security.decryptPassword(password));
			if (acc != null) {
				return acc;
			}
		}
		LoginDialog ld = new LoginDialog(shell, collaber);
		ld.setBlockOnOpen(true);
		if (ld.open() == Window.OK) {
			return ld.getAccount();
		}
		return null;
	}

	private String getLoginSettingsPath() {
		return null;
	}

	public static Control getShell() {
		return shell;
	}

	public static SystemTray getSystemTray() {
		return sysTray;
	}

	/**
	 * The arguments are ignored, so any status report for any relay closes the workbench; the
	 * close is posted asynchronously so it runs on the UI thread.
	 */
	public void statusChanged(IIdentity identity, String relayServer, int status) {
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {

				PlatformUI.getWorkbench().close();

			}
		});

	}

	public void stop() {
		// nothing to do
	}

	/**
	 * start runs the whole application through run; stop has nothing to release.
	 */
	public Object start(IApplicationContext context) throws Exception {
		return run(context);
	}
}
