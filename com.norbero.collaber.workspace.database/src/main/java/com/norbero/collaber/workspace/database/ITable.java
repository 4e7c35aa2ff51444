package com.norbero.collaber.workspace.database;

import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ITagableObject;

import java.util.Date;

/**
 * 
 * This API describes the functional and data behavior of a database tool table
 * 
 */
public interface ITable extends IReadable, ICreatedObject, IHideableObject,
		ITagableObject {

	/**
	 * Property name used to report a change to this table's records.
	 */
	public static final String PROPERTY_RECORD = "record";

	/**
	 * Property name used to report a change to this table's content.
	 */
	public static final String PROPERTY_CONTENT = "content";

	/**
	 * Returns the name the table
	 *
	 * @return
	 */
	public String getName();

	/**
	 * Returns the description of this table
	 *
	 * @return
	 */
	public String getDescription();

	/**
	 * Sets the name of this table
	 *
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Sets the description of this table
	 *
	 * @param description
	 */
	public void setDescription(String description);

	/**
	 * Returns the last modified date of this table
	 *
	 * @return
	 */
	public Date getLastModifiedDate();

	public int getRecordCount();

	/**
	 * Returns the rows of this table
	 *
	 * @return
	 */
	public ITableRecord[] getRecords();

	/**
	 * Creates a record whose values are matched to columns by position.
	 */
	public ITableRecord createRecord(String[] values);

	public void deleteRecord(ITableRecord Record);

	/**
	 * Replaces the record's values; the array must hold at least one value per column.
	 */
	public void updateRecord(ITableRecord Record, String[] values);

	public String[] getColumnNames();

	/**
	 * Adds a column at the end; existing records get an empty value for it.
	 */
	public void addColumn(String questionName);

	public void removeColumn(String questionName);

	/**
	 * Renames a column without moving it, so record values stay aligned by position.
	 */
	public void renameColumn(String oldName, String newName);

	public void addTableListener(ITableListener listener);

	public void removeTableListener(ITableListener listener);

	public IDatabaseTool getTool();

	public String getID();

	public void deleteAllRecords();

}
