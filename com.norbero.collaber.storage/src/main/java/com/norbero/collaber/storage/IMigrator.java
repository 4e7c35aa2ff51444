/*
 * Converts one object's stored fields from version oldver to newver.
 */
package com.norbero.collaber.storage;

public interface IMigrator {

	public void migrate(int oldver, int newver, IDataObject obj,
			ISavedObject sobj);

}
