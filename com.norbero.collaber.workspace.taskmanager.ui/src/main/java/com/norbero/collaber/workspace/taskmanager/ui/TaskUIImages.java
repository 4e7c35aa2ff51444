/*
 * Holds the image descriptors used by the task manager UI, each created once when the class is
 * initialized by resolving a file name under the icons folder of this plug-in's bundle.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class TaskUIImages {

	/**
	 * Returned by the task tool adapter as the image for the tool itself.
	 */
	public static final ImageDescriptor TASK_TOOL;

	// Task Tool UI Images
	public static final ImageDescriptor MOVE_UP;
	public static final ImageDescriptor MOVE_DOWN;
	public static final ImageDescriptor ATTACH;
	public static final ImageDescriptor EDIT;
	public static final ImageDescriptor NEW_TASK;
	public static final ImageDescriptor REPORTS;
	public static final ImageDescriptor TIME_LINE;
	public static final ImageDescriptor OK;
	public static final ImageDescriptor PROMOTE;
	public static final ImageDescriptor DEMOTE;
	public static final ImageDescriptor SAVE_CLOSE;
	public static final ImageDescriptor CANCEL;
	public static final ImageDescriptor ZOOM_PLUS;
	public static final ImageDescriptor PRINT;
	public static final ImageDescriptor ZOOM_MINUS;
	public static final ImageDescriptor REMOVE;
	public static final ImageDescriptor IMPORT;
	public static final ImageDescriptor EXPORT;
	public static final ImageDescriptor ADD_ATTACHMENTS;

	/**
	 * The $nl$ segment lets FileLocator look in locale-specific folders before the plain icons
	 * folder.
	 */
	private static final String ICON_PATH = "$nl$/icons/";

	/**
	 * For "up.png" this looks up "$nl$/icons/up.png" in the bundle and wraps the located URL in a
	 * descriptor.
	 */
	public static ImageDescriptor createIcon(String path) {
		return ImageDescriptor.createFromURL(FileLocator.find(
				Platform.getBundle("com.norbero.collaber.workspace.taskmanager.ui"),
				new Path(ICON_PATH + path), null));
	}

	static {
		// Each final field above must be assigned exactly once in this block; the order of
		// assignments does not matter because each icon is looked up independently.
		MOVE_UP = createIcon("up.png");
		MOVE_DOWN = createIcon("down.png");
		ATTACH = createIcon("attach.png");
		EDIT = createIcon("edit.png");
		NEW_TASK = createIcon("newtask.png");
		REPORTS = createIcon("report.png");
		TIME_LINE = createIcon("timeline.png");
		OK = createIcon("ok.png");
		PROMOTE = createIcon("promote.png");
		DEMOTE = createIcon("demote.png");
		SAVE_CLOSE = createIcon("save_close.png");
		CANCEL = createIcon("cancel.png");
		ZOOM_PLUS = createIcon("zoom_p.png");
		PRINT = createIcon("print.png");
		ZOOM_MINUS = createIcon("zoom_m.png");
		REMOVE = createIcon("remove.png");
		IMPORT = createIcon("import.png");
		EXPORT = createIcon("export.png");
		ADD_ATTACHMENTS = createIcon("add_attachments.png");
		TASK_TOOL = createIcon("task_tool.png");
	}
}
