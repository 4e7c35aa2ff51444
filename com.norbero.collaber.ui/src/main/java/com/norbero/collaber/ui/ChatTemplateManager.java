/*
 * Registry of chat templates contributed to the chatTemplates extension point, keyed by each
 * element's name attribute. The map is built once in the constructor and getInstance shares one
 * manager; getDefault and getTemplate create a fresh IChatTemplate from the element's class
 * attribute on every call, returning null when creation fails with a CoreException.
 */
package com.norbero.collaber.ui;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ChatTemplateManager {

	private static ChatTemplateManager instance;
	private HashMap<String, IConfigurationElement> map;

	public ChatTemplateManager() {
		map = new HashMap<String, IConfigurationElement>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
		                .getExtensionPoint("com.norbero.collaber.ui.chatTemplates");
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i]
			                .getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				String name = elements[j].getAttribute("name");
				// A later element with the same name replaces an earlier one.
				map.put(name, elements[j]);
			}
		}
	}

	/**
	 * Created lazily on the first call, with no locking.
	 */
	public static ChatTemplateManager getInstance() {
		if (instance == null) {
			instance = new ChatTemplateManager();
		}
		return instance;
	}

	public IChatTemplate getDefault() {
		try {
			if (map.containsKey("default")) {
				IConfigurationElement element = map.get("default");
				return (IChatTemplate) element
				                .createExecutableExtension("class");
			} else {
				// Without a template named default, the first key in HashMap order is used, which
				// is not tied to registration order.
				String[] keys = map.keySet().toArray(new String[map.size()]);
				IConfigurationElement element = map.get(keys[0]);
				return (IChatTemplate) element
				                .createExecutableExtension("class");
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	public IChatTemplate getTemplate(String name) {
		try {
			return (IChatTemplate) map.get(name)
			                .createExecutableExtension("class");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Names come back in HashMap order.
	 */
	public String[] getAvailableTemplates() {
		return map.keySet().toArray(new String[map.size()]);
	}
}
