/*
 * Serializable carrier for a removed picture's file name, member id, removal date and object id.
 * All fields start null until the creator fills them.
 */
package com.norbero.collaber.workspace.picture.internal;

import java.io.Serializable;
import java.util.Date;

public class PictureRemovedEvent implements Serializable {

	private static final long serialVersionUID = 888777293553438039L;
	public String fileName = null;
	public String memberId = null;
	public Date removedDate = null;
	public String fileObjectId = null;
}
