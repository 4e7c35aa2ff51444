package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Recreates a WebLinksEditorInput from the account, space and tool ids saved by
 * WebLinksEditorInput.saveState; null when the tool is gone, so the editor is not restored.
 */
public class WebLinksEditorInputFactory implements IElementFactory {
	public static final String ID = "com.norbero.collaber.workspace.weblinks.editorinputfactory";

	public IAdaptable createElement(IMemento memento) {
		for (IAccount acc : CollaberPlugin.getCollaber().getAccounts()) {
			// A missing key gives null, which matches no account, so nothing is restored.
			if (acc.getID().equals(memento.getString("AccountID"))) {
				// Only the account's default identity is searched for the space.
				ISpace space = acc.getDefaultIdentity().getSpace(
						memento.getString("SpaceID"));
				// A missing space, or a space that is not a workspace, gives a null tool, and the
				// instanceof test below rejects it.
				ITool tool = space instanceof IWorkSpace ? ((IWorkSpace) space)
						.getTool(memento.getString("ToolID")) : null;
				if (tool instanceof IWebLinksTool) {
					return new WebLinksEditorInput((IWebLinksTool) tool);
				}
			}
		}
		// Null tells the workbench not to restore the editor.
		return null;
	}
}
