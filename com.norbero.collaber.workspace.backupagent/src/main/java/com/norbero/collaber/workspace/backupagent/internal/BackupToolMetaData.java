/*
 * Serializable snapshot of a backup tool: the base tool data, its template ID and one
 * RestorePointInfo per restore point, which BackupTool's metadata constructor turns back into
 * RestorePoint objects.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

public class BackupToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;
	public ArrayList<RestorePointInfo> restorepointList = new ArrayList<RestorePointInfo>();
	
	public BackupToolMetaData(BackupTool tool) {
		super(tool);
		this.templateID = tool.getToolTemplate().getID();
		RestorePoint[] restorepointItems = tool.getRestorePoints();
		for(int i=0 ; i<restorepointItems.length ;i++){
			RestorePointInfo info = new RestorePointInfo(restorepointItems[i]);
			restorepointList.add(info);
		}
	}

}
