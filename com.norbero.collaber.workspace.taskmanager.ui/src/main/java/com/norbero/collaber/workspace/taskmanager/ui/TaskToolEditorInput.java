/*
 * Wraps an ITaskTool as the task editor's input. It saves the tool, space and account IDs so that
 * TaskToolEditorInputFactory can rebuild it when the workbench restores state. Equality and hash
 * code follow the wrapped tool, so two inputs for the same tool count as the same editor input.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class TaskToolEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private ITaskTool tool;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TaskToolEditorInput) {
			return tool.equals(((TaskToolEditorInput) obj).getObject());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	public TaskToolEditorInput(ITaskTool tool) {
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
		return TaskUIImages.TASK_TOOL;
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
		// The tool tip is the tool name, "@", and the name of the tool's space.
		return getName() + "@" + tool.getSpace().getName();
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
		return TaskToolEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		// Writes the three keys that the factory reads back; the account is the one owning the
		// space's identity.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();

		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());

	}

	@Override
	public String getEditorID() {
		return "com.norbero.collaber.workspace.taskmanagereditor";
	}

}
