/*
 * Writes this plugin's default preference values into the default scope node named after the
 * bundle's symbolic name. The defaults cover welcome and exit prompts, alert sounds and filters,
 * help menu separators and the template. One alert-enable flag is added for each contribution to
 * the alert presenter extension point.
 */
package com.norbero.collaber.ui.internal;

import com.norbero.collaber.ui.CollaberUIPlugin;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CollaberUIPreferenceInitializer extends AbstractPreferenceInitializer {

	static final String ALERT_PRESENTER_EXTENTION_POINT = "com.norbero.collaber.ui.alertpresenter";

	private static final String KEY = "key"; //$NON-NLS-1$

	@Override
	public void initializeDefaultPreferences() {
		// Default-scope values apply only where the user has not stored a value of their own.
		IEclipsePreferences node = new DefaultScope()
				.getNode(CollaberUIPlugin.getDefault().getBundle().getSymbolicName());

		node.putBoolean("show_welcome", true); //$NON-NLS-1$

		node.putBoolean("ask_on_exit", true); //$NON-NLS-1$

		node.putBoolean("isEnabled", true); //$NON-NLS-1$

		node.putBoolean("playSounds", true); //$NON-NLS-1$

		node.putBoolean("dontPlayIfBusy", false); //$NON-NLS-1$

		node.putBoolean("playIfNoFocus", false); //$NON-NLS-1$

		// The alert level and category defaults are localized strings, so they depend on the
		// active message bundle.
		node.put("minAlertLevel", //$NON-NLS-1$
				Messages.getString("CollaberUIPreferenceInitializer.ShowAllAlertsTxt")); //$NON-NLS-1$
		node.put("showCategory", Messages.getString("CollaberUIPreferenceInitializer.AllTxt")); //$NON-NLS-1$ //$NON-NLS-2$

		node.putBoolean("includeHistory", true); //$NON-NLS-1$

		loadDefaultAlerts();

		// For example, "group.main" gives the key "useSeparator.help.group.main".
		node.putBoolean(getHelpSeparatorKey("group.main"), true); //$NON-NLS-1$
		node.putBoolean(getHelpSeparatorKey("group.assist"), true); //$NON-NLS-1$
		node.putBoolean(getHelpSeparatorKey("group.updates"), true); //$NON-NLS-1$

		node.put("template", "Classic"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getHelpSeparatorKey(String groupId) {
		return "useSeparator.help." + groupId; //$NON-NLS-1$
	}

	/**
	 * Reopens the same default-scope node and adds one enabled flag per alert presenter element;
	 * if the extension point is not registered, no alert flags are added.
	 */
	private void loadDefaultAlerts() {
		IEclipsePreferences node = new DefaultScope()
				.getNode(CollaberUIPlugin.getDefault().getBundle().getSymbolicName());
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(ALERT_PRESENTER_EXTENTION_POINT);
		if (extensionPoint == null) {
			return;
		}
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				// Keys are "ALERT_STATUS_" plus the element's key attribute, so an element without
				// one gives "ALERT_STATUS_null", and elements sharing a key write the same flag.
				node.putBoolean("ALERT_STATUS_" + element.getAttribute(KEY), true); //$NON-NLS-1$
			}
		}

	}

}
