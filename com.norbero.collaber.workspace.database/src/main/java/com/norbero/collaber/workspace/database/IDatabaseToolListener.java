package com.norbero.collaber.workspace.database;

import com.norbero.collaber.core.IContact;

/**
 * 
 * This API describes the functional behavior of a listener that listens to
 * actions on database tools.
 * 
 */
public interface IDatabaseToolListener {

	/**
	 * A table has been removed from an database tool
	 * 
	 * @param table
	 * @param contact
	 */
	public void tableRemoved(ITable table, IContact contact);

	/**
	 * A table has been added to a database tool
	 * 
	 * @param table
	 * @param contact
	 */
	public void tableAdded(ITable table, IContact contact);

	/**
	 * A table in a database tool has been modified
	 * 
	 * @param table
	 * @param changed
	 * @param contact
	 */
	public void tableModified(ITable table, String changed, IContact contact);

	/**
	 * A database tool has been modified
	 * 
	 * @param tool
	 * @param changed
	 */
	public void toolModified(IDatabaseTool tool, String changed);

}
