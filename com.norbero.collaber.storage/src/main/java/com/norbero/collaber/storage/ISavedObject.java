package com.norbero.collaber.storage;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * This interface is used to store data to a storage layer it can be a data
 * base.
 * 
 */
public interface ISavedObject {

	/**
	 * Field-level read and write access to one stored record, together with its lists, commands
	 * and transactions.
	 */
	boolean isNew();

	/**
	 * Method to add object to a list
	 * 
	 * @param listName The field name having the list
	 * @param dataObject which is to be added
	 */
	void addToList(String listName, Object dataObject);

	void addToList(String listName, Object dataObject, String attr);

	void removeFromList(String listName, Object dataObject);

	/**
	 * Method to set primitive string data type to the object
	 * 
	 * @param name
	 * @param data
	 */
	void setString(String name, String data);

	/**
	 * Method to set primitive integer data type
	 * 
	 * @param name
	 * @param data
	 */
	void setInt(String name, int data);

	/**
	 * Method to set primitive short data type
	 * 
	 * @param name
	 * @param data
	 */
	void setShort(String name, short data);

	/**
	 * Method to set primitive long data type
	 * 
	 * @param name
	 * @param data
	 */
	void setLong(String name, long data);

	/**
	 * Method to set primitive float data type
	 * 
	 * @param name
	 * @param data
	 */
	void setFloat(String name, float data);

	/**
	 * Method to set primitive double data type
	 * 
	 * @param name
	 * @param data
	 */
	void setDouble(String name, double data);

	/**
	 * Method to set primitive character data type
	 * 
	 * @param name
	 * @param data
	 */
	void setChar(String name, char data);

	/**
	 * Method to set stream data
	 * 
	 * @param name
	 * @param data
	 */
	void setStream(String name, InputStream data);

	/**
	 * Method to set object
	 * 
	 * @param name
	 * @param data
	 */
	void setObject(String name, IDataObject data);

	/**
	 * Method to set primitive Byte array data type
	 * 
	 * @param name
	 * @param data
	 */
	void setBytes(String name, byte[] data);

	/**
	 * Method to set primitive date data type
	 * 
	 * @param name
	 * @param data
	 */
	void setDate(String name, Date data);

	/**
	 * Method to set primitive byte data type
	 * 
	 * @param name
	 * @param data
	 */
	void setByte(String name, byte data);

	/**
	 * Method to get the list of objects
	 * 
	 * @param fieldname representing the list
	 * @param objects
	 * @return size of the list
	 */
	int getList(String fieldname, List objects);

	/**
	 * Throws InvalidCriteriaException when description cannot be used as a selection criteria.
	 */
	int getList(String field, String description, String classname, List newlist)
			throws InvalidCriteriaException;

	String getString(String field);

	int getInt(String field);

	short getShort(String field);

	long getLong(String field);

	float getFloat(String field);

	double getDouble(String field);

	char getChar(String field);

	InputStream getStream(String f);

	IDataObject getObject(String field);

	byte[] getBytes(String field);

	Timestamp getDate(String field);

	byte getByte(String field);

	/**
	 * Method to refresh the database. This does not give guarantee to write all the pending operation instead it pushes data to the caches supported by
	 * the database implementation.
	 */
	void commit();

	boolean refresh();

	/**
	 * Sets the extention object
	 * 
	 * @param ext
	 * @param data
	 */
	void setExtention(String ext, IDataObject data);

	boolean getExtention(String ext, IDataObject data);

	/**
	 * Commands are kept per member and addressed by version.
	 */
	void saveCommand(Command command);

	Command getCommand(String memberIndex, long version);

	/**
	 * Removes the member's history older than version, so getCommand can no longer return those
	 * entries.
	 */
	void deleteCommandsBefore(String memberIndex, long version);

	/**
	 * startTransaction, then commitTransaction or abortTransaction, bracket a group of writes.
	 */
	void startTransaction();

	void abortTransaction();

	void commitTransaction();

	void removeList(String listField);

	void changeListAttribute(String listField, String oldAtt, String newAtt);

	/**
	 * Lets a migrator check whether a field existed in the old row before reading it.
	 */
	boolean haveColumn(String columnName);

	IDataObject reloadObject(IDataObject obj, String memberIndex);

}
