package com.norbero.collaber.workspace.database.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains all the information about a deleting a particular table. Required
 * for sending this table to all clients.
 * 
 * 
 */
public class TableDeletionEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stores the memberID names of the creator of the tables
	 */
	public String memberId = null;
	/**
	 * Stores the Date when the tables are being deleted.
	 */
	public Date deletedDateAndTime = null;
	/**
	 * Stores the Table_ID of the tables being deleted.
	 */
	public String tableId = null;
}
