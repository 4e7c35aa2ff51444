/*
 * Declares what a backup tool offers: a workspace tool that holds restore points, lets callers
 * create, add and delete them, and reports these changes to registered listeners.
 */
package com.norbero.collaber.workspace.backupagent;

import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.workspace.ITool;

import java.util.Date;

public interface IBackupTool extends ITool, ISpaceObject {

	String TEMPLATE = "Backup Tool";
	String PERMISSION_MANAGE = "PERMISSION_MANAGE";

	/**
	 * Property name that listeners and the workspace receive when the restore point list changes.
	 */
	public static final String PROPERTY_RESTOREPOINTS = "restore_points";

	public abstract void addRestorePoint(IRestorePoint item);

	public abstract IRestorePoint[] getRestorePoints();

	public abstract void deleteRestorePoint(IRestorePoint item);

	public abstract void addBackupToolListener(IBackupToolListener listener);

	public abstract void removeBackupListener(IBackupToolListener listener);

	public abstract IRestorePoint createRestorePoint(String name, Date date);

}
