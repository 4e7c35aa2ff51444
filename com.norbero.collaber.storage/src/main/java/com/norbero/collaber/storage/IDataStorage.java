/*
 * Contract of the storage back end: it saves and loads a top object, closes or shuts down, sets
 * passwords, and exports or imports schemas.
 */
package com.norbero.collaber.storage;

import java.io.File;

public interface IDataStorage {

	ISavedObject save(IDataObject topobj);

	void load(IDataObject topobj);

	void close();

	void shutdown();

	void setPassword(String password, String name);

	void exportSchema(String pass, File file);

	void importSchema(String file, String pass);

}
