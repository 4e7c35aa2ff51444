package com.norbero.collaber.workspace.database.internal;

import java.io.Serializable;

/**
 * Contains all the information of a table that has been archived. This is
 * required when the archive has to be sent to another client
 * 
 * 
 */
public class TableDataArchive implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the table
	 */
	public String name;

	/**
	 * Description of the table
	 */
	public String description;

	/**
	 * ID of the table
	 */
	public String tableId;

	/**
	 * Columns of the table in comma separated string.
	 */
	private String columns;

	public TableDataArchive(DatabaseTable table) {
		this.name = table.getName();
		this.description = table.getDescription();
		this.tableId = table.getID();
		// Unlike TableInfo, this takes the table's own CSV form rather than building one.
		this.columns = table.getColumnsAsCsv();
	}

}
