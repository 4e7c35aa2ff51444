/*
 * Wraps a polls tool as an editor input so the workbench can open, match and restore its editor.
 * Equality, name, tooltip and icon all come from the wrapped tool. saveState writes the tool,
 * space and account IDs that the factory named by getFactoryId reads back to rebuild the input.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.polls.IPollsTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class PollToolEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	/**
	 * Two inputs match when they wrap equal tools, and finding an open editor by a newly built
	 * input, as the tool adapter's delete does, relies on this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PollToolEditorInput) {
			return tool.equals(((PollToolEditorInput) obj).getObject());
		}
		return false;
	}

	private IPollsTool tool;

	public PollToolEditorInput(IPollsTool tool) {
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
		return PollUIImages.POLL_TOOL;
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
		// Only the persistable facet is offered, and any other adapter type gets null.
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public String getFactoryId() {
		// This must equal PollToolEditorInputFactory.ID so that a saved memento is handed back to
		// that factory.
		return "com.norbero.collaber.workspace.polls.editorinputfactory";
	}

	@Override
	public void saveState(IMemento memento) {
		// The space and account are reached through the tool's identity chain, and the three keys
		// written here are the ones createElement reads.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	@Override
	public String getEditorID() {
		return "com.norbero.collaber.workspace.PollsToolEditor";
	}

}
