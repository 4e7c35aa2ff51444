package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

/**
 * 
 * The FileInfo class stores the details of a file. It is the metadata wrapper
 * of a Collaber file.
 * 
 * 
 */
public class FileInfo extends AbstractSpaceObjectMetadata {

	/**
	 * Serialized as part of FileToolMetaData, so the IAttachment held here is written out with it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the file.
	 */
	String fileName;

	/**
	 * The size of the file.
	 */
	long fileSize;

	/**
	 * The attachment holding the file content.
	 */
	IAttachment attachment = null;

	/**
	 * The path of the file.
	 */
	public String path;

	/**
	 * The count value of the file.
	 */
	public int count;

	/**
	 * Any special/additional details has to be specified here. Its optional.
	 */
	public String note;

	/**
	 * The constructor for this class.
	 * 
	 * @param file
	 *            The Collaber File Object.
	 */
	public FileInfo(CollaberFile file) {
		// The superclass copies its metadata from the file first; the fields below are then
		// snapshotted and do not follow later changes to the file.
		super(file);
		path = file.getParentPath();
		fileName = file.getName();
		fileSize = file.getFileSize();
		attachment = file.getAttachment();
		count = file.getCount();
	}

	/**
	 * Gets the attachment of the file.
	 * 
	 * @return The attachment of the file.
	 */
	IAttachment getAttachment() {
		return attachment;
	}

	/**
	 * Gets the file name.
	 * 
	 * @return The file name.
	 */
	String getFileName() {
		return fileName;
	}

	/**
	 * Gets the file size.
	 * 
	 * @return The file size.
	 */
	long getFileSize() {
		return fileSize;
	}

}
