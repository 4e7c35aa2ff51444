/*
 * Resolves bundle icons into JFace image descriptors, created once when the class loads and
 * exposed as constants.
 */
package com.norbero.collaber.workspace.toolfilter;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class ToolFilterUIImages {

	private static final String BUNDLE = "com.norbero.collaber.workspace.toolfilter";

	/**
	 * The $nl$ prefix lets FileLocator look in a locale-specific icons folder before the default
	 * one.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	public static ImageDescriptor createIcon(String iconName) {
		URL url = FileLocator.find(Platform.getBundle(BUNDLE), new Path(
				ICON_PATH + iconName), null);
		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * These run during class initialization; BUNDLE and ICON_PATH are string constants, so they
	 * are already set when createIcon reads them.
	 */
	public static final ImageDescriptor CLEAR_FILTER = createIcon("clear_filter.png");
	public static final ImageDescriptor TIME_ELEMENT = createIcon("time.png");
	public static final ImageDescriptor TAG_ELEMENT = createIcon("tag.png");
}
