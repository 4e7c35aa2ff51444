/*
 * Editor input that wraps one shared-folder tool and takes its name, tooltip and equality from
 * that tool. The input is its own persistable element. saveState writes the tool, space and
 * account IDs, and the factory named by getFactoryId reads them back to rebuild the input on
 * restore.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class SharedFolderEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private ISharedFolderTool tool;

	public SharedFolderEditorInput(ISharedFolderTool tool) {
		this.tool = tool;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Only IPersistableElement is adapted, and the answer is this same object; every other
		// type gets null.
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		// Inputs for the same tool are equal, letting the workbench reuse an open editor instead
		// of opening another; hashCode follows the tool.
		if (obj instanceof SharedFolderEditorInput) {
			return tool.equals(((SharedFolderEditorInput) obj).getObject());
		}
		// Any other kind of object falls back to identity comparison.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return SharedFolderUIImages.TOOL;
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
	public String getEditorID() {
		return "com.norbero.collaber.workspace.sharedfolder.editor";
	}

	public Object getObject() {
		return tool;
	}

	@Override
	public String getFactoryId() {
		return ShareFolderEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		// This assumes the tool has a space, the space an identity, and the identity an account; a
		// null at any link throws NullPointerException.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();

		// These keys must match the ones read in ShareFolderEditorInputFactory.createElement.
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

}
