/*
 * Supplies localized editor strings: the static block has NLS fill the public static String fields
 * from the message bundle named after this class, while a second ResourceBundle, loaded once when
 * the class initializes, is handed out for callers that build keys at runtime.
 */
package com.norbero.collaber.ui.internal.editors;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class CollaberEditorMessages extends NLS {

	private static final String BUNDLE_NAME = CollaberEditorMessages.class
			.getName();

	private static final String BUNDLE_FOR_CONSTRUCTED_KEYS = "com.norbero.collaber.ui.internal.editors.ConstructedCollaberEditorMessages"; //$NON-NLS-1$

	private static ResourceBundle fgBundleForConstructedKeys = ResourceBundle
			.getBundle(BUNDLE_FOR_CONSTRUCTED_KEYS);

	static {
		NLS.initializeMessages(BUNDLE_NAME, CollaberEditorMessages.class);
	}

	/**
	 * Returns the bundle used for constructed keys.
	 * 
	 * @return the constructed keys bundle
	 */
	public static ResourceBundle getBundleForConstructedKeys() {
		return fgBundleForConstructedKeys;
	}

	private CollaberEditorMessages() {
		// Do not instantiate
	}

	public static String FileTool_Editor_QuickFilter;
}
