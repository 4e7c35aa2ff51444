/*
 * Bundle activator with no start or stop work; getStorage opens an account's storage by building a
 * new DataStorage on every call, which may throw AccessVoilationException.
 */
package com.norbero.collaber.storage;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.norbero.collaber.storage.internal.DataStorage;

/**
 * The storage bundle's activator; opens the encrypted database of an account.
 */
public class StoragePlugin implements BundleActivator {

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}

	public static IDataStorage getStorage(String account, String password)
			throws AccessVoilationException {
		return new DataStorage(account, password);
	}
}
