/*
 * Metadata for one picture, copying its id, name, type, size and attachment at construction. The
 * CollaberPicture constructor that takes this class reads these values back to rebuild the
 * picture. The getters are package-private, so only this package reads them.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

public class PictureInfoData extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String fileType;
	private long fileSize;
	private IAttachment attachment;
	String pictureID;

	public PictureInfoData(CollaberPicture file) {
		super(file);
		this.pictureID = file.getID();
		this.fileName = file.getName();
		this.fileType = file.getFileType();
		// Taken from getFileSize, the stored size field, not from the attachment.
		this.fileSize = file.getFileSize();
		this.attachment = file.getAttachment();
	}

	IAttachment getAttachment() {
		return attachment;
	}

	String getFileName() {
		return fileName;
	}

	String getFileType() {
		return fileType;
	}

	long getFileSize() {
		return fileSize;
	}

	public String getID() {
		return pictureID;
	}
}
