package com.norbero.collaber.storage;

/**
 * This class contain all the data types supported by the Database. These data
 * types are used for persisting the data with the help of storage layer.
 * 
 */
public class DataType {

	/**
	 * Codes are matched by value in switch statements, so renumbering breaks code that persists or
	 * compares them.
	 */
	public static final short BIGINT = 0;
	public static final short CHARFORBITDATA = 1;
	public static final short CHARACTERS = 2;
	public static final short BLOB = 3;
	public static final short CHAR = 4;
	public static final short CLOB = 5;
	public static final short DATE = 6;
	public static final short DECIMAL = 7;
	public static final short DOUBLEPRECISION = 8;
	public static final short FLOAT = 9;
	public static final short INTEGER = 10;
	public static final short LONGVARCHARFORBITDATA = 11;
	public static final short LONGVARCHAR = 12;
	public static final short NUMERIC = 13;
	public static final short REAL = 14;
	public static final short SMALLINT = 15;
	public static final short TIME = 16;
	public static final short TIMESTAMP = 17;
	public static final short VARCHAR = 18;
	/**
	 * The codes from here on are types of this storage layer; migration stores OBJECT and
	 * OBJECTLIST values as long ids.
	 */
	public static final short OBJECT = 19;
	public static final short OBJECTLIST = 20;
	public static final short STRINGLIST = 21;
	public static final short HASH = 22;

}
