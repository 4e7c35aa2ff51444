package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;
import com.norbero.collaber.workspace.database.ITableRecord;

import java.util.ArrayList;

/**
 * Serializable snapshot of a table's identity, columns and records.
 */
public class DatabaseDataArchive extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	String id;
	String columns;
	String name;
	String description;

	/**
	 * The anonymous subclass only adds a serialVersionUID.
	 */
	public ArrayList<RecordInfo> records = new ArrayList<RecordInfo>() {
		private static final long serialVersionUID = 1L;

	};

	public DatabaseDataArchive(DatabaseTable table) {
		super(table);
		this.id = table.getID();
		this.name = table.getName();
		this.description = table.getDescription();
		// Column names are joined with a trailing comma, so "a", "b" gives "a,b,".
		StringBuffer buff = new StringBuffer();
		for (String col : table.getColumnNames()) {
			buff.append(col.replace("%", "%25").replace(",", "%2C"));
			buff.append(",");
		}
		this.columns = buff.toString();
		for (ITableRecord eachRecord : table.getRecords()) {
			// Every record of the table is cast, so it must be a DatabaseRecord.
			this.records.add(new RecordInfo((DatabaseRecord) eachRecord));
		}
	}

}
