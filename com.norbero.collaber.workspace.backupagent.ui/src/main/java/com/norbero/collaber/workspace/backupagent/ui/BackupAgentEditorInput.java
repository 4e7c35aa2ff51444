/*
 * Editor input that wraps one backup tool, takes its name and tooltip from the tool, and opens
 * BackupAgentEditor. It persists itself as three IDs (tool, space, account), which
 * BackupAgentEditorInputFactory, named by getFactoryId, reads back to rebuild the input.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.backupagent.IBackupTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class BackupAgentEditorInput implements ICollaberEditorInput,
		IPersistableElement {
	private IBackupTool tool;

	@Override
	public boolean equals(Object obj) {
		// Inputs are equal when they wrap equal tools, which lets the workbench match an editor
		// already open on the same tool; hashCode follows the tool too.
		if (obj instanceof BackupAgentEditorInput) {
			return tool.equals(((BackupAgentEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	public BackupAgentEditorInput(IBackupTool tool) {
		this.tool = tool;
	}

	@Override
	public String getEditorID() {
		return BackupAgentEditor.ID;
	}

	@Override
	public Object getObject() {
		return tool;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return tool.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return this;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Only IPersistableElement is supported; any other adapter request returns null.
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public String getFactoryId() {
		return BackupAgentEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		// Key names must match those read in BackupAgentEditorInputFactory.createElement.
		memento.putString("ToolID", tool.getID()); //$NON-NLS-1$
		memento.putString("SpaceID", sp.getID()); //$NON-NLS-1$
		memento.putString("AccountID", acc.getID()); //$NON-NLS-1$
	}
}
