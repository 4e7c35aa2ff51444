package com.norbero.collaber.ext;

import org.osgi.framework.Bundle;

/**
 * Loads the classes of one bundle, for reading objects that bundle wrote.
 * Without a bundle (not installed) the core bundle's loader is used.
 */
public class CollaberClassLoader extends ClassLoader {
	private final Bundle bundle;

	public CollaberClassLoader(Bundle bundle) {
		super(CollaberClassLoader.class.getClassLoader());
		this.bundle = bundle;
	}

	/**
	 * The bundle is asked first; only names it cannot load fall through to the normal parent-first
	 * lookup through the core bundle's loader.
	 */
	@Override
	protected Class<?> loadClass(String name, boolean resolve)
			throws ClassNotFoundException {
		if (bundle != null) {
			try {
				return bundle.loadClass(name);
			} catch (ClassNotFoundException e) {
				// fall back to the core bundle
			}
		}
		return super.loadClass(name, resolve);
	}
}
