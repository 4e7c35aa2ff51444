/*
 * Rebuilds a notepad editor input from a saved memento by walking account, default identity, space
 * and tool through their stored IDs, returning null when any step finds nothing.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.notepad.INotepadTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class NotepadEditorInputFactory implements IElementFactory {
	public static final String ID = "com.norbero.collaber.workspace.notepad.editorinputfactory";

	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");
		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			// A null or unknown account ID matches no account; the loop keeps going past accounts
			// whose space or tool lookup fails.
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The casts assume the space is a workspace and the tool is a notepad tool.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new NotepadEditorInput((INotepadTool) tool);
					}
				}
			}
		}
		return null;
	}
}
