/*
 * Builds JFace image descriptors for the chat bundle's icons, resolving each file name under the
 * bundle's locale-aware $nl$/icons/ folder through FileLocator.
 */
package com.norbero.collaber.chat.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class ChatUIImages {
	private static final String ICON_PATH = "$nl$/icons/";

	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor.createFromURL(FileLocator.find(
				Platform.getBundle("com.norbero.collaber.chat"), new Path(
						ICON_PATH + path), null));
	}

	/**
	 * These are descriptors only; each createImage call makes a new Image that its owner must
	 * dispose.
	 */
	public static ImageDescriptor CHAT_ICON = createIcon("chat_tool.png");
	public static ImageDescriptor CONTACT_AVAILABLE = createIcon("ready.gif");
	public static ImageDescriptor CONTACT_BUSY = createIcon("busy.gif");
	public static ImageDescriptor CONTACT_OFFLINE = createIcon("offline.gif");
	public static ImageDescriptor CHAT_ICON_HIGLIGHT = createIcon("bell.png");
}
