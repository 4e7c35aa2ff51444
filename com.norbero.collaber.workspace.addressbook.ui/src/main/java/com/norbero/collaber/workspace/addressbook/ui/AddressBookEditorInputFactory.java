/*
 * Rebuilds an address book editor input from the IDs written by AddressBookEditorInput.saveState.
 * It searches the plugin's accounts for the saved account, then that account's space, then the
 * tool within the space.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class AddressBookEditorInputFactory implements IElementFactory {

	public static String ID = "com.norbero.collaber.workspace.addressbook.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");
		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			// Only the account's default identity is searched for the space.
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The stored space is assumed to be a workspace, and the tool found in it an
					// address book tool.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new AddressBookEditorInput(
								(IAddressBookTool) tool);
					}
				}
			}
		}
		// Null when the account, space or tool no longer exists, so that editor is not restored.
		return null;
	}

}
