/*
 * Editor input for a picture tool that can also be saved and restored across sessions. Equality
 * and hash code follow the wrapped tool, so two inputs for the same tool are treated as one.
 * saveState writes the tool, space and account ids. PictureEditorInputFactory, named by
 * getFactoryId, reads those ids back to rebuild the input.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.picture.IPictureTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class PictureEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	/**
	 * The tool this input opens; equality, hashing, name and saved state all derive from it.
	 */
	private IPictureTool tool;

	public PictureEditorInput(IPictureTool tool) {
		this.tool = tool;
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
		return PictureUIImages.PICTURE_TOOL;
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
		// Only IPersistableElement is adapted; any other type gives null.
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PictureEditorInput) {
			// Compares tools rather than inputs, which keeps equals consistent with hashCode
			// below.
			return tool.equals(((PictureEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	@Override
	public String getFactoryId() {
		return PictureEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		// Walks from tool to space to identity to account. The three keys below must match the
		// names the factory reads.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	@Override
	public String getEditorID() {
		// Id of the editor that opens this input.
		return "com.norbero.collaber.workspace.pictureeditor";
	}
}
