/*
 * Wraps a database tool as the input of the database editor so the workbench can find, name and
 * save it. The input is its own persistable element, and saveState writes the tool, space and
 * account ids for the factory named by getFactoryId. Equality and hash follow the wrapped tool.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.database.IDatabaseTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a database tool, persisted by ids so it can be reopened later.
 */
public class DatabaseEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private IDatabaseTool tool;

	public DatabaseEditorInput(IDatabaseTool tool) {
		this.tool = tool;
	}

	/**
	 * Two inputs are equal when they wrap equal tools, which lets findEditor locate an already
	 * open editor for a new input.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DatabaseEditorInput) {
			// getObject returns the other input's tool, so this compares tool to tool.
			return tool.equals(((DatabaseEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals, so equal inputs share a hash.
		return tool.hashCode();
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
		return DatabaseUIImages.DATABASE_TOOL;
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
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public String getFactoryId() {
		return DatabaseEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		// Walks tool, space, identity, account before writing; a null link throws before any key
		// is stored.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		// Restoring must read these same three keys.
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	@Override
	public String getEditorID() {
		return "com.norbero.collaber.workspace.databaseeditor";
	}

}
