/*
 * Serializable record of a restore point's creation date and its creator's ID, copied from the
 * point when the record is built.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import java.io.Serializable;
import java.util.Date;

public class RestorePointDataArchive implements Serializable {
	private static final long serialVersionUID = 1L;
	String id;
	Date createdDate;
	String lastModifierID;
	
	
	public RestorePointDataArchive(RestorePoint item)
	{
		this.createdDate = item.getCreatedDate();
		this.lastModifierID = item.getCreator().getID();
	}
}
