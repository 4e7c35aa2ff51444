/*
 * Looks up localized strings in a bundle that is loaded once when the class is initialized; a
 * missing key comes back wrapped in exclamation marks, such as !Foo.bar!.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.sharedfolder.internal.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
