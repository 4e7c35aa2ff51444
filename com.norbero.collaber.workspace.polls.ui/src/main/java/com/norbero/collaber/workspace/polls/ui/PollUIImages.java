/*
 * Loads the plugin's icon descriptors once, when the class is first used, from the icons folder of
 * the polls UI bundle.
 */
package com.norbero.collaber.workspace.polls.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class PollUIImages {
	/**
	 * The $nl$ segment lets FileLocator look in locale-specific variants of the folder first.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	public static ImageDescriptor createIcon(String path) {
		// The file name is appended to the icons folder and looked up inside this bundle, with no
		// substitution map passed.
		return ImageDescriptor.createFromURL(FileLocator.find(
				Platform.getBundle("com.norbero.collaber.workspace.polls.ui"),
				new Path(ICON_PATH + path), null));
	}

	public static final ImageDescriptor POLL_TOOL = createIcon("polls_tool.png");
	public static final ImageDescriptor CREATE_POLL = createIcon("add_poll.png");
	public static final ImageDescriptor EDIT_POLL = createIcon("edit_poll.png");
	public static final ImageDescriptor DELETE_POLL = createIcon("delete_poll.png");
	public static final ImageDescriptor DELETE = createIcon("delete.png");
	public static final ImageDescriptor CLOSE_POLL = createIcon("close.png");
	public static final ImageDescriptor FILTER = createIcon("filter.png");
}
