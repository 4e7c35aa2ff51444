/*
 * Binds the public static String fields to the messages bundle when the class loads, and offers
 * getString, which formats a bundle entry with MessageFormat arguments.
 */
package com.norbero.collaber.storage.internal;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.norbero.collaber.storage.internal.messages"; //$NON-NLS-1$

	public static String DataStorage_CollaberHomeDirName;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	public static String getString(String key, Object... args) {
		return MessageFormat.format(ResourceBundle.getBundle(BUNDLE_NAME).getString(key), args);
	}

}
