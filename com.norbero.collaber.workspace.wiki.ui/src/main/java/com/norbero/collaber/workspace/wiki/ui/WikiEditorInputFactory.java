/*
 * Rebuilds a wiki editor input from a saved memento when the workbench restores an editor.
 * createElement reads the account, space and tool IDs stored under three keys, walks the plugin's
 * accounts to the matching one, resolves the space through that account's default identity, then
 * the tool within that space, and wraps the tool; any failed lookup falls through to a null
 * result.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class WikiEditorInputFactory implements IElementFactory {

	public static final String ID = "com.norbero.collaber.workspace.wiki.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {

		// get the ID of Account
		String accID = memento.getString("AccountID");
		// get the ID of Space
		String spaceID = memento.getString("SpaceID");
		// get the ID of Tool
		String toolID = memento.getString("ToolID");

		// now find the Account
		IAccount[] allAccounts = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : allAccounts) {
			// A missing AccountID key gives a null accID, which equals no account ID, so the
			// method returns null.
			if (acc.getID().equals(accID)) {
				// now find the Space
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new WikiEditorInput((IWikiTool) tool);
					}
				}
			}

		}
		return null;
	}
}
