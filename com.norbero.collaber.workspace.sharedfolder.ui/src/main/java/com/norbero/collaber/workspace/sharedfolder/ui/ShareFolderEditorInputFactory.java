/*
 * Rebuilds a SharedFolderEditorInput from the IDs that its saveState wrote into a memento. It
 * finds the account with the saved ID, asks that account's default identity for the space, and
 * asks the space, as a workspace, for the tool. If any link in that chain is missing, the method
 * returns null and no input is restored.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ShareFolderEditorInputFactory implements IElementFactory {

	/**
	 * This value must equal what SharedFolderEditorInput.getFactoryId returns, so that saved state
	 * is routed back to this factory.
	 */
	public static final String ID = "com.norbero.collaber.workspace.sharedfolder.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");

		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			// If the space or the tool is not found, the loop goes on to the remaining accounts.
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The cast requires every space named in a memento to be a workspace; any
					// other kind throws ClassCastException.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new SharedFolderEditorInput(
								(ISharedFolderTool) tool);
					}
				}
			}
		}
		return null;
	}

}
