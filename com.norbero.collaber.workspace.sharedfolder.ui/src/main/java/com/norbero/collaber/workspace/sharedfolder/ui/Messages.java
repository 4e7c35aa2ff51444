/*
 * Looks up localized UI strings in the messages resource bundle, which is loaded once when the
 * class initializes.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.sharedfolder.ui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. "Foo" becomes "!Foo!",
			// so the gap shows on screen instead of throwing.
			return '!' + key + '!';
		}
	}
}
