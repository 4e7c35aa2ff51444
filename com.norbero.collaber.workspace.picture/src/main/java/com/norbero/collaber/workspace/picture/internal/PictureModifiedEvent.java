package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.workspace.picture.IPicture;

import java.io.Serializable;
import java.util.Date;

/**
 * This file will be sent to the Listeners if the particular attachment file in
 * the particular archive is modified. This object will be sent to all its
 * shared members so that they will modify their own copy of Tool to reflect the
 * changes.
 * 
 * 
 */

public class PictureModifiedEvent implements Serializable {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	public String fileName = null;
	public String memberId = null;
	public Date modifiedDate = null;
	/**
	 * Holding an IPicture reference means that object must itself be serializable when this event
	 * is sent.
	 */
	public IPicture pictureObject = null;
	public String fileId = null;
}
