/*
 * Builds a lookup of relay activation wizards once, from contributions to an extension point, and
 * hands out wizard instances and display names from it. Callers list names with getRelayNames and
 * turn a chosen name into a relay with getRelayFromName. They then pass that relay to
 * getWiardForRelay to get a new wizard.
 */
package com.norbero.collaber.ui.internal;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizard;

public class ActivationWizardManager {

	private static ActivationWizardManager instance;

	/**
	 * The instance is created on the first call, so the extension registry is read only once.
	 */
	public static ActivationWizardManager getInstance() {
		if (instance == null) {
			instance = new ActivationWizardManager();
		}
		return instance;
	}

	private HashMap<String, IConfigurationElement> map;

	private HashMap<String, String> names;

	private ActivationWizardManager() {
		map = new HashMap<String, IConfigurationElement>();
		names = new HashMap<String, String>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.ui.relayActivation"); //$NON-NLS-1$
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					String relay = element.getAttribute("server"); //$NON-NLS-1$
					String name = element.getAttribute("name"); //$NON-NLS-1$
					// When two elements share a server or name value, the one read later replaces
					// the earlier entry.
					map.put(relay, element);
					names.put(name, relay);
				}
			}
		}
	}

	public IWizard getWiardForRelay(String relay) {
		// A relay with no contributed wizard gives null.
		IConfigurationElement element = map.get(relay);
		if (element == null) {
			return null;
		}
		IWizard wizard;
		try {
			// Each call creates a new object from the element's class attribute. A CoreException
			// while creating it gives null, the same result as an unknown relay.
			wizard = (IWizard) element.createExecutableExtension("class"); //$NON-NLS-1$
			return wizard;
		} catch (CoreException e) {
			return null;
		}
	}

	public String[] getRelayNames() {
		// Names come back in hash order, not in the order they were contributed.
		return names.keySet().toArray(new String[names.size()]);
	}

	public String getRelayFromName(String name) {
		return names.get(name);
	}
}
