/*
 * Editor input that wraps one wiki tool: it names WikiEditor as the editor to open, supplies the
 * tool's name and icon, and persists itself so the workbench can restore the editor. Equality and
 * the hash code delegate to the tool, so two inputs wrapping equal tools count as the same input.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class WikiEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private IWikiTool tool;

	public WikiEditorInput(IWikiTool tool) {
		this.tool = tool;
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Only the persistable-element adapter is offered; any other class gives null.
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public String getEditorID() {
		return WikiEditor.ID;
	}

	@Override
	public Object getObject() {
		return tool;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return WikiToolUIImages.WIKI_TOOL;
	}

	@Override
	public String getName() {
		return tool.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return this;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public String getFactoryId() {
		return "com.norbero.collaber.workspace.wiki.editorinputfactory";
	}

	/**
	 * Stores the tool ID together with the IDs of its space and of the account behind that space's
	 * identity, which together locate the tool when the input is recreated through the factory
	 * named by getFactoryId.
	 */
	@Override
	public void saveState(IMemento memento) {
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof WikiEditorInput) {
			return tool.equals(((WikiEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

}
