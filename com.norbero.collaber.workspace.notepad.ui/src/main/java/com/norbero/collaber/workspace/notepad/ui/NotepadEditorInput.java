/*
 * Wraps a notepad tool as an editor input whose identity (equals and hashCode) is the tool's own.
 * It also serves as its own persistable element, returned by both getPersistable and getAdapter.
 * saveState writes the tool, space and account IDs, which the factory named by getFactoryId reads
 * back to rebuild the input.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.notepad.INotepadTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a notepad tool that also persists itself, so the editor can be restored through
 * NotepadEditorInputFactory.
 */
public class NotepadEditorInput implements ICollaberEditorInput,
		IPersistableElement {
	private INotepadTool tool;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NotepadEditorInput) {
			// Two inputs are equal only when they wrap equal tools, so the workbench can find an
			// editor already open on the same tool.
			return tool.equals(((NotepadEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	public NotepadEditorInput(INotepadTool tool) {
		this.tool = tool;
	}

	public Object getObject() {
		return tool;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.NOTEPAD_TOOL;
	}

	public String getName() {
		return tool.getName();
	}

	public IPersistableElement getPersistable() {
		return this;
	}

	public String getToolTipText() {
		return getName();
	}

	/**
	 * Only IPersistableElement is adapted, to this same instance; every other adapter type yields
	 * null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	public String getFactoryId() {
		return NotepadEditorInputFactory.ID;
	}

	/**
	 * The keys written here must match those read by NotepadEditorInputFactory.createElement. The
	 * account ID comes from the space's identity.
	 */
	public void saveState(IMemento memento) {
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	public String getEditorID() {
		return "com.norbero.collaber.workspace.notepadeditor";
	}

}
