/*
 * Holds shared image descriptors for the notepad UI, each built once at class load from a PNG in
 * this bundle's icons folder. createIcon resolves the file through the bundle, and the $nl$ path
 * segment lets FileLocator prefer a locale-specific copy of the icon.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class NotepadUIImages {
	private static final String ICONS_16_16 = "$nl$/icons/"; //$NON-NLS-1$

	public static ImageDescriptor createIcon(String fileName) {
		// FileLocator.find returns null for an absent file; createFromURL then gives JFace's
		// missing-image descriptor instead of throwing.
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle("com.norbero.collaber.workspace.notepad.ui"), //$NON-NLS-1$
				new Path(ICONS_16_16 + fileName), null));
	}

	/**
	 * Constant and file names do not always match: CANCEL loads close.png and PREVIOUS loads
	 * back.png.
	 */
	public static final ImageDescriptor NOTEPAD_TOOL = createIcon("notepad_tool.png"); //$NON-NLS-1$

	public static final ImageDescriptor NEW = createIcon("new.png"); //$NON-NLS-1$

	public static final ImageDescriptor EDIT = createIcon("edit.png"); //$NON-NLS-1$

	public static final ImageDescriptor DELETE = createIcon("delete.png"); //$NON-NLS-1$

	public static final ImageDescriptor HIDE = createIcon("hide.png"); //$NON-NLS-1$

	public static final ImageDescriptor SHOW = createIcon("show.png"); //$NON-NLS-1$

	public static final ImageDescriptor CANCEL = createIcon("close.png"); //$NON-NLS-1$

	public static final ImageDescriptor NEXT = createIcon("next.png"); //$NON-NLS-1$

	public static final ImageDescriptor PREVIOUS = createIcon("back.png"); //$NON-NLS-1$

	public static final ImageDescriptor SAVE_CLOSE = createIcon("save_close.png"); //$NON-NLS-1$

}
