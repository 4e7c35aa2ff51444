/*
 * Rebuilds a `DiscussionEditorInput` from the IDs that `DiscussionEditorInput.saveState` stored,
 * resolving account, default identity, space and tool in turn.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class DiscussionEditorInputFactory implements IElementFactory {

	public static final String ID = "com.norbero.collaber.workspace.discussion.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");
		IAccount[] allAccounts = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : allAccounts) {
			// A null stored account ID never matches, so the method ends with null.
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				// A missing space or tool does not stop the scan: any later account with the same
				// ID is still checked, and null is returned if none yields the tool.
				if (space != null) {
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new DiscussionEditorInput(
								(IDiscussionTool) tool);
					}
				}
			}

		}
		return null;
	}
}
