/*
 * Serializable wrapper for one record change: type holds a NEW_RECORD, RECORD_DELETED or
 * RECORD_MODIFIED code and next carries the payload, while recordEntry and tableId are left for
 * callers to set.
 */
package com.norbero.collaber.workspace.database.internal;

import java.io.Serializable;

public class RecordData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static final short NEW_RECORD = 0;
	
	public static final short RECORD_DELETED = 1;
	
	public static final short RECORD_MODIFIED = 2;
	
	public short type;
	public Serializable next; 
	public String recordEntry;
	public String tableId;
	
	public RecordData(Serializable data, short type) {
		this.type = type;
		this.next = data;
	}
	
	public Serializable getNext() {
		return next;
	}
	
	public short getType() {
		return type;
	}
	

}
