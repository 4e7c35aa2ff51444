package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;

/**
 * 
 * The FileToolData class specifies the events to occur on file tool.
 * 
 * 
 */
public class FileToolData implements IToolData {

	/**
	 * Sent between members, so this UID must match on both ends.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When the file is added, the data is sent in this format.
	 */
	public static final short FILE_ADDED = 0;

	/**
	 * When the file is deleted, the data is sent in this format.
	 */
	public static final short FILE_DELETED = 1;

	/**
	 * When the file is modified, the data is sent in this format.
	 */
	public static final short FILE_CONTENT_MODIFIED = 2;

	/**
	 * When the file details is modified, data is sent in this format.
	 */
	public static final short FILE_DETAILS_MODIFIED = 3;

	/**
	 * When the file is requested to perform some action, data is sent in this
	 * format.
	 */
	public static final short FILE_DATA_REQUEST = 4;

	/**
	 * When the public label is added or removed, the data is sent in this
	 * format.
	 */
	public static final short PUBLIC_LABEL_ADDED_OR_REMOVED = 5;

	/**
	 * When the label is assigned or deassigned, the data is sent in this
	 * format.
	 */
	public static final short LABEL_ASSIGNED_OR_DEASSIGNED = 6;

	/**
	 * When there is a tool info change, the data is sent in this format.
	 */
	public static final short TOOL_INFO_CHANGE = 7;

	/**
	 * When there are security updates, the data is sent in this format.
	 */
	public static final short SECURITY_UPDATES = 8;

	/**
	 * When there are tool object security updates, the data is sent in this
	 * format.
	 */
	public static final short TOOLOBJECT_SECURITY_UPDATES = 9;

	/**
	 * When there is a file data, the data is sent in this format.
	 */
	public static final short FILE_DATA = 10;

	/**
	 * When there is a file info, the data is sent in this format.
	 */
	public static final short FILE_INFO = 11;

	/**
	 * When there is an extension data, the data is sent in this format.
	 */
	public static final short EXTENSION_DATA = Short.MAX_VALUE;

	/**
	 * The type of the data.
	 */
	public short type;

	/**
	 * The data of the other object.
	 */
	private Serializable next;

	/**
	 * The File tool ID.
	 */
	private String toolId;

	/**
	 * Constructor for this class.
	 * 
	 * @param data
	 *            Data which is serializable.
	 * @param type
	 *            The type of event the Tool should perform.
	 * @param toolId
	 *            The File tool ID.
	 */
	public FileToolData(Serializable data, short type, String toolId) {
		// next holds the payload whose class depends on type, such as a FileDeletedEvent for
		// FILE_DELETED; readers cast it by checking type first.
		this.type = type;
		next = data;
		this.toolId = toolId;
	}

	/**
	 * Gets the next data.
	 * 
	 * @return The next data.
	 */
	public Serializable getNext() {
		return next;
	}

	/**
	 * Gets the File Tool ID.
	 * 
	 * @return The File Tool ID.
	 */
	@Override
	public String getToolID() {
		return toolId;
	}

	/**
	 * Gets the type of the data.
	 * 
	 * @return The type of the data.
	 */
	@Override
	public int getType() {
		return type;
	}

}
