package com.norbero.collaber.workspace.weblinks.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Shared image descriptors for the web links UI, loaded once when the class is first used.
 */
public class WebLinksUIImages {
	/**
	 * "$nl$" lets FileLocator look in a locale-specific icons folder before the plain one.
	 */
	private static final String ICONS_16_16 = "$nl$/icons/"; //$NON-NLS-1$

	public static ImageDescriptor createIcon(String fileName) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle("com.norbero.collaber.workspace.weblinks.ui"), //$NON-NLS-1$
				new Path(ICONS_16_16 + fileName), null));
	}

	/**
	 * ICONS_16_16 is a compile-time constant, so it is set before these static initializers call
	 * createIcon.
	 */
	public static final ImageDescriptor WEBLINKS_TOOL = createIcon("weblinks_tool.png"); //$NON-NLS-1$

	public static final ImageDescriptor NEW = createIcon("new.png"); //$NON-NLS-1$

	public static final ImageDescriptor DELETE = createIcon("delete.png"); //$NON-NLS-1$
}
