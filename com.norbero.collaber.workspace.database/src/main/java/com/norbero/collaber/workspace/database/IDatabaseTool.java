package com.norbero.collaber.workspace.database;

import com.norbero.collaber.workspace.ITool;

/**
 * 
 * This API describes the functional and data behavior of a collection database
 * tool.
 * 
 */
public interface IDatabaseTool extends ITool {

	/**
	 * The identifier of this tool in a work space template
	 */
	public static final String TEMPLATE = "DatabaseTool";

	/**
	 * This permission is required to be able to perform the add table operation
	 */
	public static final String PERMISSION_ADD_TABLE = "PERMISSION_ADD_TABLE";

	/**
	 * This permission is required to be able to perform the delete own table
	 * operation
	 */
	public static final String PERMISSION_DELETE_OWN_TABLE = "PERMISSION_DELETE_OWN_TABLE";

	/**
	 * This permission is required to be able to perform the delete any table
	 * operation
	 */
	public static final String PERMISSION_DELETE_ANY_TABLE = "PERMISSION_DELETE_ANY_TABLE";

	/**
	 * This permission is required to be able to perform the edit own table
	 * operation
	 */
	public static final String PERMISSION_EDIT_OWN_TABLE = "PERMISSION_EDIT_OWN_TABLE";

	/**
	 * This permission is required to be able to perform the edit any table
	 * operation
	 */
	public static final String PERMISSION_EDIT_ANY_TABLE = "PERMISSION_EDIT_ANY_TABLE";

	/**
	 * Alert key raised when a table is added to this tool; kept in its exact spelling, mixed case
	 * included.
	 */
	public static final String ALERT_DATABASETOOLTABLEADDED = "com.norbero.collaber.workSpace.databaseTool.newTableAdded";

	/**
	 * Alert key raised when a table is removed from this tool.
	 */
	public static final String ALERT_DATABASETOOLTABLEREMOVED = "com.norbero.collaber.workSpace.databaseTool.tableRemoved";

	/**
	 * Property name used to report a change to this tool's set of tables.
	 */
	public static final String PROPERTY_TABLE = "table";

	/**
	 * Returns every table currently held by this tool.
	 */
	public ITable[] getTables();

	/**
	 * Creates a table with the given name, description and column names; the column array fixes
	 * how many values each record holds.
	 */
	public ITable createTable(String name, String description,
			String[] columns);

	public void deleteTable(ITable table);

	public void addDatabaseListener(IDatabaseToolListener listener);

	public void removeDatabaseListener(IDatabaseToolListener listener);

	/**
	 * Creates and returns a new table built from the given one.
	 */
	public ITable copyTable(ITable table);

	/**
	 * Looks up a table by the identifier returned from ITable.getID.
	 */
	public ITable getTable(String tableID);

}
