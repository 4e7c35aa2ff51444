/*
 * Looks up localized action strings from the messages bundle, which is loaded once when the class
 * loads.
 */
package com.norbero.collaber.workspace.ui.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.ui.actions.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields !key! instead of an exception, so gaps show up in the UI.
			return '!' + key + '!';
		}
	}
}
