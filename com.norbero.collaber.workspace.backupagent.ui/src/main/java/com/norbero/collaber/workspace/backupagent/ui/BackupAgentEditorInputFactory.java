/*
 * Rebuilds a BackupAgentEditorInput from the tool, space and account IDs saved by its saveState,
 * walking from account to default identity, space, then tool.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.backupagent.IBackupTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class BackupAgentEditorInputFactory implements IElementFactory {

	public static final String ID = "com.norbero.collaber.workspace.backupagent.ui.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");
		IAccount[] accounts = CollaberPlugin.getCollaber().getAccounts();
		// Returns null when no account matches, the space or tool is missing, or a key is absent,
		// since equals against a missing account ID never matches.
		for (IAccount acc : accounts) {
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The space and tool are cast without checks, so a stored ID that names
					// another kind of space or tool throws ClassCastException.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new BackupAgentEditorInput((IBackupTool) tool);
					}
				}
			}
		}
		return null;
	}

}
