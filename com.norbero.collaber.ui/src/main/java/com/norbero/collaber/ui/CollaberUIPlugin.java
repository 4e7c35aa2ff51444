package com.norbero.collaber.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the UI bundle. It also holds the logged-in account, the identity shown in each
 * workbench window and the alert presenters contributed to the alertpresenter extension point.
 */
public class CollaberUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.norbero.collaber.ui"; //$NON-NLS-1$

	private static final String ALERT_PRESENTER_POINT = PLUGIN_ID + ".alertpresenter"; //$NON-NLS-1$

	private static CollaberUIPlugin plugin;

	private static IAccount account;

	/**
	 * Weak keys let a window that is no longer referenced drop out without being removed; every
	 * access holds the map's lock.
	 */
	private static final Map<IWorkbenchWindow, IIdentity> identities = new WeakHashMap<IWorkbenchWindow, IIdentity>();

	private static final Map<String, IAlertPresenter> presenters = new HashMap<String, IAlertPresenter>();

	public CollaberUIPlugin() {
		// Set at construction so getDefault answers before start; after stop it returns null, and
		// log needs a started plugin.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CollaberUIPlugin getDefault() {
		return plugin;
	}

	public static IAccount getAccount() {
		return account;
	}

	public static void setAccount(IAccount acc) {
		account = acc;
	}

	/**
	 * The identity set for the window, or the account's default identity for a window without
	 * one (or for null).
	 */
	public static IIdentity getIdentity(IWorkbenchWindow window) {
		IIdentity identity;
		synchronized (identities) {
			// A null window or one without an entry falls back to the default identity; with no
			// account the result is null.
			identity = window == null ? null : identities.get(window);
		}
		if (identity == null && account != null) {
			identity = account.getDefaultIdentity();
		}
		return identity;
	}

	public static void setIdentity(IIdentity identity, IWorkbenchWindow window) {
		synchronized (identities) {
			identities.put(window, identity);
		}
	}

	public static void log(String message, IStatus status) {
		// The message is prefixed to the status text: "Cannot create the alert presenter for x:
		// <status message>".
		getDefault().getLog().log(
				new Status(status.getSeverity(), PLUGIN_ID, status.getCode(), message + ": " //$NON-NLS-1$
						+ status.getMessage(), status.getException()));
	}

	/**
	 * The presenter contributed for the alert path (attribute key), created once and kept.
	 */
	public static IAlertPresenter getPresenter(String alertPath) {
		// Lookup and creation share one lock, so each path gets at most one presenter even with
		// concurrent callers.
		synchronized (presenters) {
			IAlertPresenter presenter = presenters.get(alertPath);
			// The first element whose key matches wins; a failed creation is not kept, so the next
			// call tries again.
			if (presenter == null) {
				for (IConfigurationElement element : getPresenterElements()) {
					// A null path matches nothing and yields null.
					if (alertPath != null && alertPath.equals(element.getAttribute("key"))) { //$NON-NLS-1$
						try {
							presenter = (IAlertPresenter) element.createExecutableExtension("class"); //$NON-NLS-1$
							presenters.put(alertPath, presenter);
						} catch (CoreException e) {
							log("Cannot create the alert presenter for " + alertPath, e.getStatus()); //$NON-NLS-1$
						}
						break;
					}
				}
			}
			return presenter;
		}
	}

	/**
	 * The alert paths (attribute key) of all contributed presenters.
	 */
	public static String[] getAlertProcessorIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (IConfigurationElement element : getPresenterElements()) {
			String key = element.getAttribute("key"); //$NON-NLS-1$
			// Elements without a key are skipped and duplicate keys listed once, in registry
			// order.
			if (key != null && !ids.contains(key)) {
				ids.add(key);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	private static IConfigurationElement[] getPresenterElements() {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(ALERT_PRESENTER_POINT);
	}
}
