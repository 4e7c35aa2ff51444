/*
 * Rhino script wrapper for one table record. It exposes getValue and setValues as script
 * functions, and id, valueCount, user and table as properties read through the matching getters.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.workspace.database.ITableRecord;

import org.mozilla.javascript.ScriptableObject;

public class DatabaseRecordElement extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	private ITableRecord _record;

	public DatabaseRecordElement(ITableRecord record) {
		_record = record;

		String[] functions = { "getValue", "setValues" };
		defineFunctionProperties(functions, DatabaseRecordElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);

		defineProperty("id", DatabaseRecordElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
		defineProperty("valueCount", DatabaseRecordElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("user", DatabaseRecordElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
		defineProperty("table", DatabaseRecordElement.class,
				ScriptableObject.PERMANENT | ScriptableObject.READONLY);
	}

	@Override
	public String getClassName() {
		return "DatabaseRecord";
	}

	public ITableRecord getRecord() {
		return _record;
	}

	public String getValue(int index) {
		// An index outside the record's values throws ArrayIndexOutOfBoundsException.
		return _record.getValues()[index];
	}

	public int getValueCount() {
		return _record.getValues().length;
	}

	public String getId() {
		return _record.getId();
	}

	public void setValues(String values) {
		// Splits on commas with String.split, so "a,,b" gives three values with an empty middle
		// one and "a,b," gives two because trailing empties are dropped; a value cannot itself
		// contain a comma.
		_record.getTable().updateRecord(_record, values.split(","));
	}

	/**
	 * Returns the raw model table, not a DatabaseTableElement wrapper.
	 */
	public Object getTable() {
		return _record.getTable();
	}

	public Object getUser() {
		return _record.getCreator();
	}

}
