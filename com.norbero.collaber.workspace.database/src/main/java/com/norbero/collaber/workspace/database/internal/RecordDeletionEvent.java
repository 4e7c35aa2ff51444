package com.norbero.collaber.workspace.database.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains all the information about a deleting a particular record from a
 * table. Required for sending this record to all clients.
 * 
 * 
 */
public class RecordDeletionEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stores the memberID names of the creator of the records
	 */
	public String memberId = null;
	/**
	 * Stores the recordID names of the records being deleted
	 */
	public String recordId = null;
	/**
	 * Stores the tableID names of the records being deleted.
	 */
	public String tableId = null;

	/**
	 * Not set anywhere in this class; senders must fill it, along with the other fields, before
	 * sending.
	 */
	public Date lastModifiedDate;

}
