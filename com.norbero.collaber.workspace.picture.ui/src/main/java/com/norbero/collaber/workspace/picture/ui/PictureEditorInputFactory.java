/*
 * Rebuilds a PictureEditorInput from the ids saved by PictureEditorInput.saveState. It finds the
 * account by id, looks up the space through that account's default identity, and then looks up the
 * tool in that space. If no account yields the tool, it returns null.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.picture.IPictureTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class PictureEditorInputFactory implements IElementFactory {

	/**
	 * Must equal the value PictureEditorInput.getFactoryId returns, so saved state finds this
	 * factory.
	 */
	public static final String ID = "com.norbero.collaber.workspace.picture.editorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {

		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");

		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		// Accounts are checked in order; the first one whose id matches and yields the tool wins.
		for (IAccount acc : accs) {
			if (acc.getID().equals(accID)) {
				// The saved state holds no identity id, so the account's default identity is used.
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The space is cast to IWorkSpace, and the tool below to IPictureTool.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new PictureEditorInput((IPictureTool) tool);
					}
				}
			}
		}
		return null;
	}
}
