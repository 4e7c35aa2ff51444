/*
 * Rebuilds a FileEditorInput from a saved memento by looking up the account, space and tool by the
 * IDs that FileEditorInput.saveState stored.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.file.IFileTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class FileEditorInputFactory implements IElementFactory {
	public static final String ID = "com.norbero.collaber.workspace.file.editorinputfactory";

	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");

		for (IAccount acc : CollaberPlugin.getCollaber().getAccounts()) {
			if (acc.getID().equals(accID)) {
				// The space is looked up through the account's default identity, not through a
				// stored identity.
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if (space != null) {
					// The space is cast to IWorkSpace and the tool to IFileTool without checks.
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if (tool != null) {
						return new FileEditorInput((IFileTool) tool);
					}
				}
			}
		}
		// Null is returned when the account, space or tool is no longer found.
		return null;
	}
}
