package com.norbero.collaber.workspace.file.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * When the Information about the file changes, this event is sent.
 * 
 * 
 */
public class FileToolInfoChangedEvent implements Serializable {

	/**
	 * Carries tool name and description changes; the UID must stay fixed for peers reading it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the file.
	 */
	public String name;

	/**
	 * The description of the file.
	 */
	public String description;

	/**
	 * The modified date of the file.
	 */
	public Date lastModifiedDate;
}
