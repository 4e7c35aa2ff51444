/*
 * Rebuilds a TaskToolEditorInput from the IDs written by its saveState. It finds the account with
 * the saved ID, looks up the space through that account's default identity, then finds the tool in
 * that space. It returns null when no combination matches, including when a key is absent.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class TaskToolEditorInputFactory implements IElementFactory {
	public static final String ID = "com.norbero.collaber.workspace.task.editorinputfactory"; //$NON-NLS-1$

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");

		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				// A missing space moves on to the next account instead of failing.
				if (space == null) {
					continue;
				}
				// The saved space must be an IWorkSpace and the tool an ITaskTool for these casts
				// to succeed.
				IWorkSpace wsp = (IWorkSpace) space;
				ITool tool = wsp.getTool(toolID);
				if (tool != null) {
					return new TaskToolEditorInput((ITaskTool) tool);
				}
			}
		}
		return null;
	}
}
