package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

/**
 * Contains all the data about a tool like its actual name, creator's name, time
 * when it was created, lastModifiedDate, columns, records, values etc. This is
 * required when data has to be sent to clients.
 * 
 * @see ITableRecord
 * @see ITable
 * 
 * 
 */
public class DatabaseToolMetaData extends AbstractToolMetaData {


	private static final long serialVersionUID = 1L;

	/**
	 * Read directly by the DatabaseTool constructor that rebuilds tables from metadata.
	 */
	ArrayList<TableInfo> tableInfo = new ArrayList<TableInfo>();

	public DatabaseToolMetaData(DatabaseTool irmd) {
		super(irmd);
	}

	/**
	 * Each table is stored as a TableInfo snapshot, including all its records, taken when it is
	 * added.
	 */
	public void addTable(DatabaseTable table) {
		TableInfo info = new TableInfo(table);
		tableInfo.add(info);
	}

}
