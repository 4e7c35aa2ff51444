/*
 * Supplies image descriptors for this bundle's icons, resolved under its icons folder.
 */
package com.norbero.collaber.workspace.activity;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class MemberActivityUIImages {
	/**
	 * The $nl$ segment lets FileLocator.find look in locale-specific folders before the plain
	 * path.
	 */
	private static final String ICON_PATH = "$nl$/icons/"; //$NON-NLS-1$
	/**
	 * Built when the class first loads, which is on the first decorate call that adds an overlay.
	 */
	public static final ImageDescriptor ACTIVE = createIcon("active.png");//$NON-NLS-1$

	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor
				.createFromURL(FileLocator
						.find(Platform
								.getBundle("com.norbero.collaber.workspace.activity"), new Path(ICON_PATH + path), null)); //$NON-NLS-1$
	}

}
