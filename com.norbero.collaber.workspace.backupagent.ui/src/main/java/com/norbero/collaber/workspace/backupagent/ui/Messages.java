/*
 * Looks up user-facing strings in the plug-in's message bundle, falling back to a marked key.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.backupagent.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, for example "Foo" gives
			// "!Foo!", so a gap shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
