/*
 * Registers with the platform adapter manager for backup tools and restore points, then turns them
 * on request into UI adapters, an editor input, or Rhino script objects. registerAdapters must run
 * before an adapt call for these types can reach this factory. getAdapterList names each adapter
 * type that getAdapter may answer.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class BackupAgentAdapterFactory implements IAdapterFactory {

	public static void registerAdapters() {
		BackupAgentAdapterFactory factory = new BackupAgentAdapterFactory();
		IAdapterManager adapterManager = Platform.getAdapterManager();
		adapterManager.registerAdapters(factory, IBackupTool.class);
		adapterManager.registerAdapters(factory, IRestorePoint.class);
	}

	/**
	 * These two UI adapters are shared by every object of their kind, while editor inputs and
	 * script elements are built new on each call.
	 */
	private BackupToolUIAdapter backupToolUIAdapter = new BackupToolUIAdapter();
	private RestorePointUIAdapter restorePointUIAdapter = new RestorePointUIAdapter();

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof IBackupTool) {
				return backupToolUIAdapter;
			} else if (adaptableObject instanceof IRestorePoint) {
				return restorePointUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof IBackupTool) {
				return new BackupAgentEditorInput((IBackupTool) adaptableObject);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof IBackupTool) {
				return new BackupAgentToolElement((IBackupTool) adaptableObject);
			} else if (adaptableObject instanceof IRestorePoint) {
				return new RestorePointElement((IRestorePoint) adaptableObject);
			}
		}
		// Any other pairing, such as an editor input requested for a restore point, yields null.
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}

}
