/*
 * Serializable transfer form of a restore point that carries its ID, name, creator ID and creation
 * date; the tool sends it with add commands and stores it in metadata.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.Date;

public class RestorePointInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;
	public String name = null;
	public String lastModfierId;
	public Date createdDate;
	public String id;

	public RestorePointInfo(RestorePoint item) {
		super(item);
		this.id = item.getID();
		this.name = item.getName();
		this.lastModfierId = item.getCreator().getID();
		this.createdDate = item.getCreatedDate();
	}
}
