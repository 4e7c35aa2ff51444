/*
 * Builds image descriptors for icons found under the icons folder of the plug-in bundle, resolved
 * through the Eclipse locale path variable, and keeps the default icon as a shared constant.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class BackupUIImages {

	private static final String SYSTEMCOLLABER_ICON_PATH = "$nl$/icons/";
	private static final String ICON_NAME = "com.norbero.collaber.workspace.backupagent.ui";

	public static ImageDescriptor createIcon(String name) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle(ICON_NAME), new Path(SYSTEMCOLLABER_ICON_PATH + name),
				null));
	}

	/**
	 * Created once when the class loads, and returned by the backup tool adapter for every object.
	 */
	public static final ImageDescriptor DEFAULT = createIcon("default.png");
}
