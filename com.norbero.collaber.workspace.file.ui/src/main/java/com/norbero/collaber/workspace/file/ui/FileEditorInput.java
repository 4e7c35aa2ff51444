/*
 * Editor input holding one file tool, which also serves as its own persistable element. saveState
 * writes the tool, space and account IDs under keys that FileEditorInputFactory reads back to
 * rebuild the input, and getFactoryId names that factory.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.file.IFileTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class FileEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private IFileTool tool;

	/**
	 * Two inputs compare equal when their tools are equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FileEditorInput) {
			return tool.equals(((FileEditorInput) obj).getObject());
		}
		return false;
	}

	public FileEditorInput(IFileTool tool) {
		this.tool = tool;
	}

	public Object getObject() {
		return tool;
	}

	/**
	 * Reports existence unconditionally, without asking the tool.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return FileUIImages.FILE_TOOL;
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
	 * Only IPersistableElement is supported; any other type returns null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	public String getFactoryId() {
		return "com.norbero.collaber.workspace.file.editorinputfactory";
	}

	public void saveState(IMemento memento) {
		// Walks from tool to space to identity to account; a null link throws before anything is
		// written to the memento.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	@Override
	public String getEditorID() {
		return "com.norbero.collaber.workspace.fileeditor";
	}
}
