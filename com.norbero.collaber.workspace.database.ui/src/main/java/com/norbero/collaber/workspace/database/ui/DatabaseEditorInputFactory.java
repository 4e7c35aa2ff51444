/*
 * Rebuilds a database editor input from a memento holding account, space and tool ids. It finds
 * the account, looks the space up under that account's default identity and fetches the tool from
 * that workspace. If no account, space or tool matches, it returns null.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.database.IDatabaseTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class DatabaseEditorInputFactory implements IElementFactory {

	public final static String ID = "com.norbero.collaber.workspace.database.editorinputfactory";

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
				if (space == null) {
					// A missing space, or a missing tool below, moves on to the next account with
					// the same id.
					continue;
				}
				// Assumes the space is a workspace and the tool a database tool; otherwise a
				// ClassCastException is thrown.
				IWorkSpace wsp = (IWorkSpace) space;
				ITool tool = wsp.getTool(toolID);
				if (tool != null) {
					return new DatabaseEditorInput((IDatabaseTool) tool);
				}
			}
		}
		return null;
	}

}
