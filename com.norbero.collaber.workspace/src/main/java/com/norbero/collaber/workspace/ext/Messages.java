/*
 * Looks up display strings in one resource bundle that is loaded when the class initializes.
 */
package com.norbero.collaber.workspace.ext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides translatable messages defined in messages.properties
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.norbero.collaber.workspace.ext.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back between exclamation marks, so
			// "AbstractTool.AddTagsDisplayName" becomes "!AbstractTool.AddTagsDisplayName!".
			return '!' + key + '!';
		}
	}
}
