package com.norbero.collaber.storage;

/**
 * The schema object provides the schema information to data storage layer in order to generate tables.
 * 
 */
public interface ISchemaObject {
	/**
	 * @return The Unique id to a particular object in a schema.
	 */
	String getID();
}
