/*
 * Editor input that opens a discussion tool in the discussion editor and lets the workbench
 * persist it. Two inputs are equal when they wrap equal tools. `saveState` writes the account,
 * space and tool IDs, which `DiscussionEditorInputFactory`, named by `getFactoryId`, reads back to
 * rebuild the input on restore.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class DiscussionEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private IDiscussionTool tool;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DiscussionEditorInput) {
			return tool.equals(((DiscussionEditorInput) obj).getObject());
		}
		return false;
	}

	public DiscussionEditorInput(IDiscussionTool tool) {
		this.tool = tool;
	}

	@Override
	public Object getObject() {
		return tool;
	}

	@Override
	public boolean exists() {
		// Returns true whatever the tool's state; the workbench uses this to decide whether to
		// offer the input in its editor history.
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DiscussionUIImages.DISCUSSION_TOOL;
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
		// Only `IPersistableElement` is answered here, with this object; other adapter types get
		// null.
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public String getFactoryId() {
		return DiscussionEditorInputFactory.ID;
	}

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
	public String getEditorID() {
		return "com.norbero.collaber.workspace.discussioneditor";
	}
}
