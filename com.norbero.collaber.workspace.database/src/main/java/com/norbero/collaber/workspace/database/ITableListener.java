package com.norbero.collaber.workspace.database;

/**
 * 
 * This API describes the functional behavior of a listener that listens to
 * actions on tables.
 * 
 */
public interface ITableListener {

	/**
	 * A record has been added to a table
	 * 
	 * @param table
	 * @param Record
	 */
	public void tableRecordAdded(ITable table, ITableRecord Record);

	/**
	 * A record has been removed from a table
	 * 
	 * @param table
	 * @param Record
	 */
	public void tableRecordDeleted(ITable table, ITableRecord Record);

	/**
	 * A record has been modified in a table
	 * 
	 * @param table
	 * @param record
	 * @param modifiedProperty
	 */
	public void tableRecordModified(ITable table, ITableRecord record,
			String modifiedProperty);

}
