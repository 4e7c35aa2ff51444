/*
 * Loads the plugin's icons once, when the class loads, as shared image descriptors for the address
 * book UI. Each constant is built by createIcon from a file name.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Address book UI images
 */
public class AddressBookUIImages {

	private static final String ICON_PATH = "$nl$/icons/";

	/**
	 * The $nl$ segment lets FileLocator choose a locale-specific icons folder. If no file is
	 * found, the URL is null, and createFromURL then gives the missing-image descriptor instead of
	 * failing.
	 */
	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor.createFromURL(FileLocator.find(
				Platform.getBundle("com.norbero.collaber.workspace.addressbook.ui"),
				new Path(ICON_PATH + path),
				null));
	}

	/**
	 * Built in declaration order during class initialization, so the bundle must be available when
	 * this class is first used.
	 */
	public static final ImageDescriptor ADDRESSBOOK_TOOL = createIcon("addressbook_tool.png"); //$NON-NLS-1$

	public static final ImageDescriptor NEW = createIcon("addaddress.png"); //$NON-NLS-1$

	public static final ImageDescriptor EDIT = createIcon("editaddress.png"); //$NON-NLS-1$

	public static final ImageDescriptor DELETE_PHOTO = createIcon("deletephoto.png"); //$NON-NLS-1$

	public static final ImageDescriptor CHANGE_PHOTO = createIcon("changephoto.png"); //$NON-NLS-1$

	public static final ImageDescriptor DELETE = createIcon("delete.png"); //$NON-NLS-1$

	public static final ImageDescriptor CANCEL = createIcon("close.png"); //$NON-NLS-1$

	public static final ImageDescriptor SAVE_CLOSE = createIcon("save_close.png"); //$NON-NLS-1$

	public static final ImageDescriptor NO_PHOTO = createIcon("nophoto.png");

	public static final ImageDescriptor ADDRESS = createIcon("address.png");
}
