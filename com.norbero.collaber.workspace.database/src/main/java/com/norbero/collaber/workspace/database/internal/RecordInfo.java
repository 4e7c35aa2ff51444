/*
 * Serializable snapshot of one DatabaseRecord, which TableInfo builds for each record of a table
 * it sends.
 */
package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.ArrayList;
import java.util.Date;

public class RecordInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;
	public ArrayList<String> recordEntry = new ArrayList<String>();
	public String recordId;
	public String tableId;
	public String creatorId;
	public Date lastModifiedDate;

	public RecordInfo(DatabaseRecord record) {
		super(record);
		recordId = record.getId();
		// Values go into this object's own list, so the snapshot keeps the values the record held
		// at construction.
		for (String each : record.getValues()) {
			recordEntry.add(each);
		}
		tableId=record.getTable().getID();
		creatorId = record.getCreator().getID();
		// This date comes from the owning table, not from the record.
		lastModifiedDate = record.getTable().getLastModifiedDate();
	}

}
