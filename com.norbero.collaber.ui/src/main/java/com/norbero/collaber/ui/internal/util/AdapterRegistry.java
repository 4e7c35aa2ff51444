/*
 * Maps model classes to UI adapters contributed through the uiAdapter extension point. The static
 * map is filled once, when the class is initialized, and getAdapter then finds an adapter by
 * testing the element against each registered class.
 */
package com.norbero.collaber.ui.internal.util;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class AdapterRegistry {

	/**
	 * Keyed by the class named in each contribution's class attribute; a later contribution for
	 * the same class replaces the earlier one.
	 */
	private static HashMap<Class, ICollaberUIAdapter> adapterMap = new HashMap<Class, ICollaberUIAdapter>();

	static {
		load();
	}

	@SuppressWarnings("unchecked")
	private static void load() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.ui.uiAdapter");
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				// A failure while creating the adapter or loading its class is printed and skips
				// only that element, so the remaining contributions still load.
				try {
					ICollaberUIAdapter adapter = (ICollaberUIAdapter) element
							.createExecutableExtension("adapter");
					String clName = element.getAttribute("class");
					Class cl = Thread.currentThread().getContextClassLoader()
							.loadClass(clName);
					adapterMap.put(cl, adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static ICollaberUIAdapter getAdapter(Object element) {
		Set<Class> keys = adapterMap.keySet();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			Class cl = (Class) iterator.next();
			// HashMap iteration order is unspecified, so for an element that is an instance of
			// several registered classes the returned adapter depends on that order; a null
			// element matches no class and yields null.
			if (cl.isInstance(element)) {
				return adapterMap.get(cl);
			}
		}
		return null;
	}

}
