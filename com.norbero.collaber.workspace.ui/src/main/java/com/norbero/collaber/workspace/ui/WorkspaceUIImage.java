/*
 * Builds JFace image descriptors for the bundle's icons once, as static fields created when the
 * class is first loaded; each field passes a file name under the icons folder to createIcon.
 */
package com.norbero.collaber.workspace.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Maintains the collection of icons we use.
 * 
 */
public class WorkspaceUIImage {
	/**
	 * The $nl$ segment lets FileLocator.find look in locale-specific folders before the plain
	 * icons folder.
	 */
	private static final String ICON_PATH = "$nl$/icons/"; //$NON-NLS-1$

	/**
	 * Resolves the name against this bundle through FileLocator.find; the returned URL, which may
	 * be null when no file matches, goes straight to ImageDescriptor.createFromURL.
	 */
	public static ImageDescriptor createIcon(String name) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle("com.norbero.collaber.workspace.ui"), //$NON-NLS-1$
				new Path(ICON_PATH + name), null));
	}

	public static final ImageDescriptor TOOL = createIcon("tool.png"); //$NON-NLS-1$
	public static final ImageDescriptor NEWTOOL = createIcon("newtool.png"); //$NON-NLS-1$
	public static final ImageDescriptor NEWWORKSPACE = createIcon("newworkspace.png"); //$NON-NLS-1$
	public static final ImageDescriptor WORKSPACE = createIcon("workspace.png"); //$NON-NLS-1$
	public static final ImageDescriptor INVITECON = createIcon("invite.png"); //$NON-NLS-1$
	public static final ImageDescriptor PROPERTIES = createIcon("properties.png"); //$NON-NLS-1$
	public static final ImageDescriptor DELETE = createIcon("delete.png"); //$NON-NLS-1$
	public static final ImageDescriptor SAVE = createIcon("save.png"); //$NON-NLS-1$
	public static final ImageDescriptor OPEN_TOOL = createIcon("tool_open.png"); //$NON-NLS-1$
	public static final ImageDescriptor INVITE_USER = createIcon("user_add.png"); //$NON-NLS-1$
	public static final ImageDescriptor SEND_FEEDBACK = createIcon("report_go.png"); //$NON-NLS-1$
}
