/*
 * Builds image descriptors for the picture UI from PNG files in this bundle's icons folder. Each
 * constant is created once, when the class is initialized.
 */
package com.norbero.collaber.workspace.picture.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class PictureUIImages {

	/**
	 * The "$nl$" segment lets FileLocator.find look in locale-specific folders before the plain
	 * icons folder.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor
				.createFromURL(FileLocator.find(Platform
						.getBundle("com.norbero.collaber.workspace.picture.ui"),
						new Path(ICON_PATH + path), null));
	}

	/**
	 * ICON_PATH is a compile-time constant, so it is set before these static initializers call
	 * createIcon.
	 */
	public static final ImageDescriptor PICTURE_TOOL = createIcon("picture_tool.png");
	public static final ImageDescriptor ZOOM_MINUS = createIcon("zoom_m.png");
	public static final ImageDescriptor ZOOM_PLUS = createIcon("zoom_p.png");
	public final static ImageDescriptor CLEAR_FILTER = createIcon("clear_filter.png");
	public final static ImageDescriptor FIRST_PICTURE = createIcon("first.png");
	public final static ImageDescriptor NEXT_PICTURE = createIcon("next.png");
	public final static ImageDescriptor ADD_PICTURE = createIcon("add_picture.png");
	public final static ImageDescriptor SAVE_PICTURE = createIcon("save_picture.png");
	public final static ImageDescriptor PREVIOUS_PICTURE = createIcon("back.png");
	public final static ImageDescriptor LAST_PICTURE = createIcon("last.png");
	public final static ImageDescriptor LIST_VIEW = createIcon("listview.png");
}
