/*
 * Callback told when a restore point is added or deleted, with the acting contact, and when a tool
 * property changes.
 */
package com.norbero.collaber.workspace.backupagent;

import com.norbero.collaber.core.IContact;

public interface IBackupToolListener {

	void restorePointAdded(IRestorePoint point, IContact contact);

	void restorePointDeleted(IRestorePoint point, IContact contact);

	void toolModified(IBackupTool tool, String property);
}
