/*
 * Puts the default list of archive file extensions into the default-scope preference node named
 * after the plugin bundle's symbolic name. The list is stored as one delimited string under the
 * FILE_EXTENSIONS key, so readers must split it on PREFERENCE_DELIMITER.
 */
package com.norbero.collaber.core;

import com.norbero.collaber.CollaberPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CollaberCorePreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String PREFERENCE_DELIMITER = ",";
	public static final String FILE_EXTENSIONS = "fileExtensions";

	// Default archive extensions

	private String[] defaultExtensions = new String[] { "7z", "arj", "bz2",
			"cab", "gz", "iso", "rar", "rpm", "tar", "z", "zip" };

	@Override
	public void initializeDefaultPreferences() {
		IEclipsePreferences node = new DefaultScope().getNode(CollaberPlugin
				.getDefault().getBundle().getSymbolicName());

		StringBuffer buffer = new StringBuffer();

		// Construct the default list of handled extensions
		for (int i = 0; i < defaultExtensions.length; i++) {
			// Every extension, including the last, is followed by the delimiter, so the stored
			// value is "7z,arj,bz2,...,zip," with a trailing comma.
			buffer.append(defaultExtensions[i]);
			buffer.append(PREFERENCE_DELIMITER);
		}

		// Put the default extensions to their preference string
		node.put(FILE_EXTENSIONS, buffer.toString());
	}

}
