/*
 * Saves and looks up a space's version paired with a command version.
 */
package com.norbero.collaber.storage;

public interface ISpaceVersion {

	void saveSpaceVersion(String spaceID, long version, long commandVersion);

	long getSpaceVersion(String spaceID, long version);

}
