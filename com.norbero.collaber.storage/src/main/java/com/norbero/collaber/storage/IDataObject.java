/*
 * Contract for an object kept through ISavedObject: it saves, loads, defines its fields, creates
 * children, and supplies its version and migrator.
 */
package com.norbero.collaber.storage;

public interface IDataObject {

	void save(ISavedObject sobj, IDataObject parent);

	void load(ISavedObject sobj);

	IDataObject createChild(String id);

	void create(IDataStructure struct);

	IDataObject createChild(String id, String className);

	int getVersion();

	IMigrator getMigrator();
}
