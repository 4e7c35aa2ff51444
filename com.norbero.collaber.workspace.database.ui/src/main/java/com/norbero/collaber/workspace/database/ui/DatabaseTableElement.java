/*
 * Rhino script wrapper around one database table. The constructor registers nine script functions
 * and nine properties, and Rhino resolves each property to the matching get or set method below.
 * From script, record values may come as a Java string array or a comma-separated string, and
 * records as raw records or DatabaseRecordElement wrappers. Each method splits or unwraps its
 * arguments before calling the table. Reads return the table's own objects rather than wrapper
 * elements.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableRecord;

import org.mozilla.javascript.ScriptableObject;

public class DatabaseTableElement extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	private ITable _table;

	public DatabaseTableElement(ITable table) {
		_table = table;

		String[] functions = { "createRecord", "deleteRecord",
				"deleteAllRecords", "updateRecord", "addColumn",
				"removeColumn", "renameColumn", "getRecord", "getColumn" };

		defineFunctionProperties(functions, DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
		defineProperty("id", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		// Name and description omit READONLY, so scripts can assign them and the write reaches
		// setName or setDescription.
		defineProperty("name", DatabaseTableElement.class,
				ScriptableObject.PERMANENT);

		defineProperty("description", DatabaseTableElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("creator", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		defineProperty("createdDate", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		defineProperty("lastModifiedDate", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		defineProperty("columnNames", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		defineProperty("columnCount", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		defineProperty("recordCount", DatabaseTableElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
	}

	@Override
	public String getClassName() {
		return "DatabaseTable";
	}

	public ITable getTable() {
		return _table;
	}

	public String getId() {
		return _table.getID();
	}

	public String getName() {
		return _table.getName();
	}

	public String getDescription() {
		return _table.getDescription();
	}

	public void setName(String name) {
		_table.setName(name);
	}

	/**
	 * Public, like the other accessors.
	 */
	public void setDescription(String desc) {
		_table.setDescription(desc);
	}

	public Object getCreator() {
		return _table.getCreator();
	}

	public Object getCreatedDate() {
		return _table.getCreatedDate();
	}

	public Object getLastModifiedDate() {
		return _table.getLastModifiedDate();
	}

	public int getRecordCount() {
		return _table.getRecordCount();
	}

	public Object getRecord(int index) {
		// Returns the raw record rather than a DatabaseRecordElement; an index outside the current
		// records throws ArrayIndexOutOfBoundsException.
		return _table.getRecords()[index];
	}

	public Object createRecord(Object values) {
		// A string such as "x,y" becomes two values; an argument that is neither a string nor a
		// Java string array creates nothing and returns null.
		if (values instanceof String[]) {
			return _table.createRecord((String[]) values);
		} else if (values instanceof String) {
			return _table.createRecord(((String) values).split(","));
		}
		return null;
	}

	public void deleteRecord(Object record) {
		// Accepts a script wrapper or a raw record; anything else fails the cast with
		// ClassCastException.
		if (record instanceof DatabaseRecordElement) {
			ITableRecord rec = ((DatabaseRecordElement) record).getRecord();
			_table.deleteRecord(rec);
		} else {
			_table.deleteRecord((ITableRecord) record);
		}
	}

	public void deleteAllRecords() {
		_table.deleteAllRecords();
	}

	public void updateRecord(Object record, Object values) {

		String[] tmp;
		// Unlike createRecord, values that are neither a Java string array nor a string throw
		// ClassCastException instead of being skipped.
		if (values instanceof String[]) {
			tmp = (String[]) values;
		} else {
			tmp = ((String) values).split(",");
		}
		if (record instanceof DatabaseRecordElement) {
			ITableRecord rec = ((DatabaseRecordElement) record).getRecord();
			_table.updateRecord(rec, tmp);
		} else {
			_table.updateRecord((ITableRecord) record, tmp);
		}
	}

	public int getColumnCount() {
		// Recomputed from the table's column names on every read.
		return _table.getColumnNames().length;
	}

	public String getColumn(int index) {
		return _table.getColumnNames()[index];
	}

	public String[] getColumnNames() {
		return _table.getColumnNames();
	}

	public void addColumn(String col) {
		// Column changes go straight to the model table; this wrapper keeps no copy of the
		// columns.
		_table.addColumn(col);
	}

	public void removeColumn(String col) {
		_table.removeColumn(col);
	}

	public void renameColumn(String oldName, String newName) {
		_table.renameColumn(oldName, newName);
	}
}
