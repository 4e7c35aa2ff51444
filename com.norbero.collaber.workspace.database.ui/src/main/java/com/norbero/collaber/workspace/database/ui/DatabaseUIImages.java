/*
 * Loads the plug-in's icons once, when the class is first used, and shares them as public image
 * descriptor constants.
 */
package com.norbero.collaber.workspace.database.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class DatabaseUIImages {

	private static final String ICON_PATH = "$nl$/icons/";

	/**
	 * Looks the file up under icons/ in this bundle; FileLocator expands $nl$ so that a
	 * locale-specific icon folder is tried before the plain one.
	 */
	public static ImageDescriptor createIcon(String name) {
		return ImageDescriptor.createFromURL(FileLocator.find(Platform
				.getBundle("com.norbero.collaber.workspace.database.ui"),
				new Path(ICON_PATH + name), null));
	}

	/**
	 * Static fields initialise in textual order; ICON_PATH is a compile-time constant, so it is
	 * ready before these calls.
	 */
	public static final ImageDescriptor DATABASE_TOOL = createIcon("database.png");
	public static final ImageDescriptor ADD_TABLE = createIcon("addtable.png");
	public static final ImageDescriptor EDIT_TABLE = createIcon("editTable.png");
	public static final ImageDescriptor DELETE_TABLE = createIcon("deletetable.png");
	public static final ImageDescriptor RECORD = createIcon("record.png");
	public static final ImageDescriptor EDIT_RECORD = createIcon("editRecord.png");
	public static final ImageDescriptor DELETE_RECORD = createIcon("deleteRecord.png");
	public static final ImageDescriptor IMPORT_RECORD = createIcon("import.png");
	public static final ImageDescriptor EXPORT_RECORD = createIcon("export.png");
	public static final ImageDescriptor REPORT = createIcon("report.png");
	public static final ImageDescriptor HIDE = createIcon("hide.png");
	public static final ImageDescriptor SHOW = createIcon("show.png");

}
