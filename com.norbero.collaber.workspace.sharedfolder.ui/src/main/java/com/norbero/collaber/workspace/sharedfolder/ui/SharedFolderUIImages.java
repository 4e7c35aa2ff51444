/*
 * Builds image descriptors from files in this bundle's icons folder; the $nl$ segment lets
 * FileLocator pick a locale-specific copy. TOOL is the shared folder tool icon.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class SharedFolderUIImages {

	private final static String ICON_PATH = "$nl$/icons/"; //$NON-NLS-1$

	public static ImageDescriptor createIcon(String image) {
		ImageDescriptor desc = ImageDescriptor.createFromURL(FileLocator.find(
				Platform.getBundle("com.norbero.collaber.workspace.sharedfolder.ui"),
				new Path(ICON_PATH + image), null));
		return desc;
	}

	public final static ImageDescriptor TOOL = createIcon("filesync.png");

}
