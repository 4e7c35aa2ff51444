package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;
import com.norbero.collaber.workspace.database.ITableRecord;

import java.util.ArrayList;

/**
 * Contains all the data about a table like its name, description, columns,
 * records, values etc. This is required when data has to be sent to clients.
 * 
 * @see ITableRecord
 * @see ITable
 * 
 */
public class TableInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the table
	 */
	public String name;

	/**
	 * ID of the table
	 */
	public String id;

	/**
	 * Description of the table
	 */
	public String description;

	/**
	 * Columns of the table in comma seperated string.
	 */
	public String columns;

	/**
	 * Contains all the records inside the table.
	 */
	public ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();

	public String toolid;

	/**
	 * Not set by this constructor and stays null unless assigned elsewhere.
	 */
	public String templateID;

	public TableInfo(DatabaseTable table) {
		super(table);
		this.toolid = table.getTool().getID();
		this.id = table.getID();
		this.name = table.getName();
		this.description = table.getDescription();
		// Each column name is followed by a comma, so two columns a and b give "a,b," with a
		// trailing comma; a comma in a name is written %2C and a percent sign %25.
		StringBuffer buff = new StringBuffer();
		for (String col : table.getColumnNames()) {
			buff.append(col.replace("%", "%25").replace(",", "%2C"));
			buff.append(",");
		}
		this.columns = buff.toString();
		// Every record is copied in, so the size grows with the table.
		for (ITableRecord eachRecord : table.getRecords()) {
			records.add(new RecordInfo((DatabaseRecord) eachRecord));
		}
	}
}
