package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.ext.ISpaceData;

import java.io.Serializable;

public class SpaceData implements ISpaceData {

	private static final long serialVersionUID = 1L;

	// SPACE types

	/**
	 * This type indicates that a space has been opened or closed.
	 */
	public static final short SPACE_OPENED_OR_CLOSED = 5;

	/**
	 * This type indicates a request for space meta data.
	 */
	public static final short SPACE_METADATA_REQUEST = 6;

	/**
	 * This type indicates that the space info has changed.
	 */
	public static final short SPACE_INFO_CHANGED = 7;

	/**
	 * This type indicates that the space fields have been updated.
	 */
	public static final short SPACE_FIELDS_UPDATED = 9;

	// FILE types

	/**
	 * This type indicates that a file has been added to space.
	 */
	public static final short FILE_ADDED = 20;

	/**
	 * This type indicates that a file has been removed from space.
	 */
	public static final short FILE_REMOVED = 21;

	/**
	 * This type indicates that a file has been modified in space.
	 */
	public static final short FILE_MODIFIED = 22;

	/**
	 * This type indicates that a directory has been removed from space.
	 */
	public static final short DIR_REMOVED = 23;

	/**
	 * This type indicates that a directory has been added to space.
	 */
	public static final short DIR_ADDED = 24;

	/**
	 * Holds one of the SPACE or FILE type codes above; the numbers are shared by both
	 * constructors.
	 */
	public short type;

	private String fileName;
	public Serializable next;
	public String spaceId;
	String fs;

	/**
	 * The file itself travels as the payload in next, and its name is copied at construction so
	 * later renames do not change this event.
	 */
	public SpaceData(FileInfo file, String spaceId, short fileType) {
		this.next = file;
		this.fileName = file.getName();
		this.type = fileType;
		this.spaceId = spaceId;
		// The separator is read from the running JVM, so it differs between platforms and is not
		// carried by the type code.
		this.fs = System.getProperty("file.separator");
	}

	/**
	 * Folder events carry no FileInfo, so next stays null and the name is the selected folder path
	 * as given.
	 */
	public SpaceData(String selectedFolder, String spaceId, short folderType) {
		this.fileName = selectedFolder;
		this.type = folderType;
		this.spaceId = spaceId;
		this.fs = System.getProperty("file.separator");
	}

	@Override
	public short getType() {
		return type;
	}

	@Override
	public String getSpaceId() {
		return spaceId;
	}

	@Override
	public Serializable getNext() {
		return next;
	}

	public String getFileName() {
		return fileName;
	}

}
