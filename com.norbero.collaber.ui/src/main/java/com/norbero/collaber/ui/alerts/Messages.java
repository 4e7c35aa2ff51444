package com.norbero.collaber.ui.alerts;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.norbero.collaber.ui.alerts.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Missing keys come back wrapped in '!' instead of throwing, so absent entries show up visibly
	 * in the UI.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * The value is a MessageFormat pattern: {0}, {1}, ... are replaced by the arguments.
	 */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
