/*
 * Rhino script wrapper for a database tool that extends the shared ToolElement with getTable,
 * createTable and deleteTable functions and a read-only tableCount property.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import org.mozilla.javascript.ScriptableObject;

public class DatabaseToolElement extends ToolElement {

	private IDatabaseTool databaseTool;
	private static final long serialVersionUID = 1L;

	public DatabaseToolElement(IDatabaseTool tool) {
		super(tool);
		databaseTool = tool;

		String[] functions = { "getTable", "createTable", "deleteTable" };

		defineFunctionProperties(functions, DatabaseToolElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
		defineProperty("tableCount", DatabaseToolElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
	}

	@Override
	public String getClassName() {
		return "DatabaseTool";
	}

	public int getTableCount() {
		return databaseTool.getTables().length;
	}

	public Object getTable(int index) {
		// Returns the raw table, not a DatabaseTableElement, and throws
		// ArrayIndexOutOfBoundsException for an index outside the tool's tables.
		return databaseTool.getTables()[index];
	}

	public Object createTable(String name, String description, Object cols) {
		// Columns may be a Java string array or a comma-separated string such as "id,title"; any
		// other type creates no table and returns null.
		if (cols instanceof String[]) {
			String[] columns = (String[]) cols;
			return databaseTool.createTable(name, description, columns);
		} else if (cols instanceof String) {
			String[] columns = ((String) cols).split(",");
			return databaseTool.createTable(name, description, columns);
		}
		return null;
	}

	public void deleteTable(Object table) {
		// Unwraps a script table wrapper; any other non-table argument throws ClassCastException.
		if (table instanceof DatabaseTableElement) {
			ITable tab = ((DatabaseTableElement) table).getTable();
			databaseTool.deleteTable(tab);
		} else {
			databaseTool.deleteTable((ITable) table);
		}
	}

}
