/*
 * Adapts restore points for the collaboration UI, which resolves each one's owning tool for
 * identity, permission and deletion.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;

import org.eclipse.ui.IWorkbenchSite;

public class RestorePointUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public IMember getPrincipal(Object obj) {
		IRestorePoint restorePoint = (IRestorePoint) obj;
		// The restore point has no identity of its own, so the owning tool's identity member acts
		// for it.
		return restorePoint.getTool().getIdentityMember();
	}

	/**
	 * Deleting needs the tool's manage permission, checked against the same principal that
	 * getPrincipal returns.
	 */
	public boolean canDelete(Object obj) {
		IRestorePoint restorePoint = (IRestorePoint) obj;
		return restorePoint.getTool()
				.getPermission("PERMISSION_MANAGE")
				.check(getPrincipal(obj));
	}

	public void delete(IWorkbenchSite site, Object obj) {
		IRestorePoint restorePoint = (IRestorePoint) obj;
		IBackupTool tool = restorePoint.getTool();
		// Removal goes through the owning tool, not the restore point.
		tool.deleteRestorePoint(restorePoint);
	}

}
