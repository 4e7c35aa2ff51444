/*
 * Loads the bundle's icons as image descriptors once, when the class is first used, and holds them
 * in public constants.
 */
package com.norbero.collaber.workspace.wiki.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class WikiToolUIImages {

	/**
	 * $nl$ lets FileLocator pick a locale-specific icon folder before the default one.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	/**
	 * Resolves path inside this plugin's bundle, for example wiki_tool.png becomes
	 * $nl$/icons/wiki_tool.png, and wraps the located URL; the null argument supplies no
	 * substitution override map.
	 */
	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle("com.norbero.collaber.workspace.wiki.ui"),
				new Path(ICON_PATH + path), null));
	}

	public static final ImageDescriptor WIKI_TOOL = createIcon("wiki_tool.png");
	public static final ImageDescriptor NEW = createIcon("new.png");
	public static final ImageDescriptor EDIT = createIcon("edit.png");
	public static final ImageDescriptor DELETE = createIcon("delete.png");
	public static final ImageDescriptor HIDE = createIcon("hide.png");
	public static final ImageDescriptor SHOW = createIcon("show.png");
	public static final ImageDescriptor CANCEL = createIcon("close.png");
	public static final ImageDescriptor NEXT = createIcon("right.png");
	public static final ImageDescriptor PREVIOUS = createIcon("left.png");
	public static final ImageDescriptor HOME = createIcon("home.png");
	public static final ImageDescriptor SAVE_CLOSE = createIcon("save_close.png");
	public static final ImageDescriptor UP = createIcon("up.png");
	public static final ImageDescriptor WIKI = createIcon("wiki.png");

}
