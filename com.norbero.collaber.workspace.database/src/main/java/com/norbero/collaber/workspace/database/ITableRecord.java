package com.norbero.collaber.workspace.database;

import com.norbero.collaber.core.ICreatedObject;

/**
 * 
 * This API describes the functional and data behavior of a database tool record
 * 
 */
public interface ITableRecord extends ICreatedObject {

	/**
	 * Returns the values in the Record as array of strings
	 * 
	 * @return
	 */
	public String[] getValues();

	/**
	 * Replaces the values by column position; the array must have an entry for every column.
	 */
	public void setValues(String[] values);

	public ITable getTable();

	public String getId();

}
