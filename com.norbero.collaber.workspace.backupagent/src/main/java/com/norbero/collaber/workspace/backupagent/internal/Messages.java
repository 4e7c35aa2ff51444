/*
 * Looks up localized strings by key in the messages resource bundle. A missing key gives back the
 * key wrapped in exclamation marks instead of an exception, so key X becomes !X!.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.backupagent.internal.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
