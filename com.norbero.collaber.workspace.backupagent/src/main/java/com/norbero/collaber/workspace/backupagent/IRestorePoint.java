/*
 * Read-only view of one restore point: its ID, name and owning tool.
 */
package com.norbero.collaber.workspace.backupagent;

import com.norbero.collaber.core.ICreatedObject;

public interface IRestorePoint extends ICreatedObject {

	String getID();

	String getName();

	IBackupTool getTool();
}
