/*
 * Exposes an IWorkSpace to Rhino scripts as a "WorkSpace" object whose functions create, look up,
 * count and delete tools and load or archive the space. The same space goes to the superclass and
 * is kept here. Tools are handed back as the space returns them, but deleteTool expects a
 * ToolElement and unwraps it first.
 */
package com.norbero.collaber.workspace.ui.script;

import com.norbero.collaber.scripting.core.AbstractSpaceElement;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WorkspaceElement extends AbstractSpaceElement {

	private static final long serialVersionUID = 1L;
	private IWorkSpace space;

	@Override
	public String getClassName() {
		return "WorkSpace";
	}

	public WorkspaceElement(IWorkSpace space) {
		super(space);
		this.space = space;
		String[] functions = { "deleteTool", "createTool", "getTool",
				"getToolByName", "getToolAtIndex", "loadFromTemplate",
				"saveAsArchive" };
		defineFunctionProperties(functions, WorkspaceElement.class, READONLY | PERMANENT);
		defineProperty("toolCount", WorkspaceElement.class, PERMANENT);
	}

	public void deleteTool(Object toolId) {
		// An argument that is not a ToolElement throws ClassCastException here.
		ToolElement toolElement = (ToolElement) toolId;
		space.deleteTool(toolElement.getTool());
	}

	public Object createTool(String templateId, String name) {
		return this.space.createTool(this.space.getToolTemplate(templateId),
				name);
	}

	public Object getToolAtIndex(int i) {
		// An index outside 0 to toolCount-1 throws ArrayIndexOutOfBoundsException.
		return this.space.getTools()[i];
	}

	public int getToolCount() {
		return this.space.getTools().length;
	}

	public Object getTool(String id) {
		return this.space.getTool(id);
	}

	public Object getToolByName(String name) {
		// Scans in getTools order and returns the first exact name match, so with duplicate names
		// only the earliest is found. Returns null when nothing matches.
		for (ITool tool : this.space.getTools()) {
			if (tool.getName().equals(name)) {
				return tool;
			}
		}
		return null;
	}

	public boolean loadFromTemplate(String path, String password) {
		File template = new File(path);
		// Any exception from loading is printed and reported to the script as false instead of
		// propagating. True means the load returned normally.
		try {
			this.space.loadFromTemplate(template, password);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void saveAsArchive(String path, boolean closeAfterSave,
			boolean saveToolData, boolean saveAllMembers, String password)
			throws FileNotFoundException, IOException {
		this.space.saveAsArchive(path, closeAfterSave, saveToolData,
				saveAllMembers, password);
	}

}
