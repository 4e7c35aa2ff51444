package com.norbero.collaber.workspace.file.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * When the file is deleted or deleted event occurred on file, this event will
 * be sent.
 * 
 * 
 */
public class FileDeletedEvent implements Serializable {

	/**
	 * Serialized events carry this UID; changing it or the field layout breaks reading events sent
	 * by peers built from the old class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the file.
	 */
	public String fileName = null;

	/**
	 * The ID of the member who deleted the file.
	 */
	public String memberId = null;

	/**
	 * The date on which the file was deleted.
	 */
	public Date removedDate = null;

	/**
	 * A unique ID for the file which is deleted.
	 */
	public String fileObjectId = null;

}
