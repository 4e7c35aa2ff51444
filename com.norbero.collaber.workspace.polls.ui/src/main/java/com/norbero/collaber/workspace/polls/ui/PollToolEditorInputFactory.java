/*
 * Rebuilds a PollToolEditorInput from the account, space and tool IDs that its saveState stored,
 * searching the accounts the plugin holds now. It returns null when no account, space or tool
 * matches.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.polls.IPollsTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class PollToolEditorInputFactory implements IElementFactory {

	public static final String ID = "com.norbero.collaber.workspace.polls.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");
		for (IAccount acc : CollaberPlugin.getCollaber().getAccounts()) {
			if (acc.getID().equals(accID)) {
				// Only the account's default identity is searched for the space, whichever
				// identity saved the state.
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The found space and tool are cast to the workspace and polls tool types
					// without a type check.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new PollToolEditorInput((IPollsTool) tool);
					}
				}
			}
		}
		return null;
	}
}
