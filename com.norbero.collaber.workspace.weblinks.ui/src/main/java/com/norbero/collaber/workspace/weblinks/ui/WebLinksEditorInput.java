/*
 * Wraps one tool for the workbench: getEditorID names WebLinksToolEditor, the name and tooltip
 * follow the tool's current name, and getPersistable returns the input itself, whose saved ids the
 * factory matches against the signed-in accounts.
 */
package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a web links tool, equal for the same tool; it persists itself so the editor can
 * be restored through WebLinksEditorInputFactory.
 */
public class WebLinksEditorInput implements ICollaberEditorInput,
		IPersistableElement {
	private IWebLinksTool tool;

	public WebLinksEditorInput(IWebLinksTool tool) {
		this.tool = tool;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both rest on the tool, so a fresh input for a tool whose editor is
		// already open finds and reuses that editor.
		return obj instanceof WebLinksEditorInput
				&& tool.equals(((WebLinksEditorInput) obj).getObject());
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	public Object getObject() {
		return tool;
	}

	public String getEditorID() {
		return WebLinksToolEditor.ID;
	}

	public boolean exists() {
		// Always reported as existing; a tool deleted meanwhile shows up only when the factory
		// finds no tool.
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return WebLinksUIImages.WEBLINKS_TOOL;
	}

	public String getName() {
		return tool.getName();
	}

	public String getToolTipText() {
		return getName();
	}

	public IPersistableElement getPersistable() {
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		// Only the persistable view is offered; every other adapter request gets null.
		if (adapter == IPersistableElement.class) {
			return (T) this;
		}
		return null;
	}

	public String getFactoryId() {
		return WebLinksEditorInputFactory.ID;
	}

	/**
	 * The keys written here are those WebLinksEditorInputFactory.createElement reads.
	 */
	public void saveState(IMemento memento) {
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", tool.getSpace().getID());
		memento.putString("AccountID", tool.getSpace().getIdentity()
				.getAccount().getID());
	}
}
