/*
 * Serializable envelope that tags a table change with the table's ID and a type code, while next
 * holds the payload.
 */
package com.norbero.collaber.workspace.database.internal;

import java.io.Serializable;

public class TableData implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String tableID;
	
	private short type;
	
	public Serializable next;
	
	/**
	 * This will indicate all other extension data
	 */
	public static final short EXTENSION_DATA = Short.MAX_VALUE;
	
	public TableData(DatabaseTable table, short type) {
		this.tableID = table.getID();
		this.type = type;
	}

	public Serializable getNext() {
		return next;
	}

	/**
	 * Returns the table ID captured from the DatabaseTable in the constructor.
	 */
	public String getTaskID() {
		return tableID;
	}

	public short getType() {
		return type;
	}
	
}
