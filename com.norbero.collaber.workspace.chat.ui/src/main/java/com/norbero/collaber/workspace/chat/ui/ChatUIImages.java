package com.norbero.collaber.workspace.chat.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

public class ChatUIImages {

	/**
	 * Prefixed to every icon name, so the $nl$ variable lets FileLocator pick a locale-specific
	 * icons folder if one exists.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	/**
	 * Creates an ImageDescriptor for the given file name in the icons folder
	 * of the chat UI plugin bundle. The path can contain variables like $nl$.
	 */
	public static ImageDescriptor createIcon(String path) {
		Bundle bundle = Platform.getBundle("com.norbero.collaber.workspace.chat.ui");
		// FileLocator.find returns null when the file is missing, so a misspelled icon name
		// surfaces here rather than at the call site.
		return ImageDescriptor.createFromURL(FileLocator.find(bundle, new Path(ICON_PATH + path), null));
	}

	/**
	 * These constants are built during class initialisation, so the bundle must be resolvable the
	 * first time this class is touched.
	 */
	public static final ImageDescriptor CHAT_TOOL = createIcon("chat_tool.png");

	public static final ImageDescriptor CLEAR_ALL = createIcon("clear_all.png");

	public static final ImageDescriptor CLEAR_FROM_NETWORK = createIcon("deleteN.png");

	public static final ImageDescriptor CLEAR_ALL_BTN = createIcon("mycomputer.png");

	public static final ImageDescriptor CLEAR_FROM_NETWORK_BTN = createIcon("network.png");
}
