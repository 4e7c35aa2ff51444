/*
 * Serializable snapshot of a picture's attachment, name, size and type, copied from the picture
 * when constructed.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.core.IAttachment;

import java.io.Serializable;

public class PictureDataArchive implements Serializable {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	IAttachment attachment;
	String name;
	int size;
	String type;
	
	public PictureDataArchive( CollaberPicture picture )
	{
		this.attachment = picture.getAttachment();
		this.name = picture.getName();
		// The size comes from getSize, which reads the attachment rather than the stored size
		// field.
		this.size = picture.getSize();
		this.type = picture.getFileType();
	}
	
}
