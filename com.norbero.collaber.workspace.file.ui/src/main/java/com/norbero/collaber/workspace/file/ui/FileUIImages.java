/*
 * Holds image descriptors for this plug-in's icons. Each one is created once when the class
 * initializes. createIcon resolves $nl$/icons/<name> inside the bundle through FileLocator, where
 * the $nl$ segment lets locale-specific folders be searched first.
 */
package com.norbero.collaber.workspace.file.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class FileUIImages {

	private static final String ICON_PATH = "$nl$/icons/";

	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle("com.norbero.collaber.workspace.file.ui"), new Path(ICON_PATH + path),
				null));
	}

	/**
	 * ICON_PATH is a compile-time constant, so it already has its value when these static
	 * initializers call createIcon.
	 */
	public final static ImageDescriptor FILE_TOOL = createIcon("file_tool.png");
	public final static ImageDescriptor CLEAR_FILTER = createIcon("clear_filter.png");
	public final static ImageDescriptor DEFAULT = createIcon("default.png");
	public static final ImageDescriptor ADD_FILES = createIcon("add_files.png");
	public static final ImageDescriptor SAVE_FILE = createIcon("save_file.png");
	public final static ImageDescriptor DELETE = createIcon("delete.png");
	public final static ImageDescriptor FOLDER = createIcon("folder.png");
}
