/*
 * Wraps an ITool as a Rhino script object so JavaScript can read and edit the tool through named
 * properties and a getPermission function. The constructor binds each property to the matching
 * get/set method of this class. Every method forwards to the wrapped tool, turning dates into
 * strings through Util.dateToString and reporting the tool template's ID as the type. The class
 * declares no getClassName, so concrete subclasses must supply it.
 */
package com.norbero.collaber.workspace.ui.script;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.ITool;

import org.mozilla.javascript.ScriptableObject;

public abstract class ToolElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	private ITool tool;

	public ToolElement(ITool tool) {
		this.tool = tool;
		String[] functions = { "getPermission" };
		defineFunctionProperties(functions, ToolElement.class, READONLY | PERMANENT);
		defineProperty("id", ToolElement.class, READONLY | PERMANENT);
		// Only name and description leave out READONLY, because only they have setters here; every
		// other property is read-only to scripts. PERMANENT keeps scripts from deleting any of
		// these properties.
		defineProperty("name", ToolElement.class, PERMANENT);
		defineProperty("description", ToolElement.class, PERMANENT);
		defineProperty("createdDate", ToolElement.class, READONLY | PERMANENT);
		defineProperty("lastModifiedDate", ToolElement.class, READONLY | PERMANENT);
		defineProperty("creator", ToolElement.class, READONLY | PERMANENT);
		defineProperty("type", ToolElement.class, READONLY | PERMANENT);
	}

	public ITool getTool() {
		return tool;
	}

	public String getId() {
		return this.tool.getID();
	}

	public String getName() {
		return this.tool.getName();
	}

	public void setName(String name) {
		this.tool.setName(name);
	}

	public String getCreatedDate() {
		return Util.dateToString(this.tool.getCreatedDate());
	}

	public String getLastModifiedDate() {
		return Util.dateToString(this.tool.getLastModifiedDate());
	}

	public Object getCreator() {
		return this.tool.getCreator();
	}

	public String getType() {
		return this.tool.getToolTemplate().getID();
	}

	public void setDescription(String desc) {
		this.tool.setDescription(desc);
	}

	public String getDescription() {
		return this.tool.getDescription();
	}

	public Object getPermission(String permissionId) {
		return this.tool.getPermission(permissionId);
	}
}
