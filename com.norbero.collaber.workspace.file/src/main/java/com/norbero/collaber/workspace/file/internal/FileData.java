/*
 * Payload of a content-change command, read by processFileChanged to detect conflicts. It carries
 * the sender's file path, version, modifier ID, date and note, and its next field holds the
 * attachment.
 */
package com.norbero.collaber.workspace.file.internal;

import java.io.Serializable;
import java.util.Date;

public class FileData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * CollaberFile stores the new IAttachment here and casts it back when applying the change.
	 */
	public Serializable next;

	public Date lastModifiedDate;

	public String fileName;

	private String path;

	public String lastModifierId;

	public int fileVersion;

	public String note;

	public FileData() {
	}

	public FileData(CollaberFile file, String note2) {
		this.note = note2;
		this.path = file.getPath();
		lastModifierId = file.getLastModifier().getID();
		fileVersion = file.getFileVersion();
	}

	/**
	 * Returns the full path taken from the file at construction, which is used as the file's
	 * identifier.
	 */
	public String getFileId() {
		return path;
	}

	public Serializable getNext() {
		return next;
	}
}
