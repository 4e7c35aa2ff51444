/*
 * Lets an object store and fetch extension data keyed by class name.
 */
package com.norbero.collaber.storage;

public interface IExtentionSupportedObject {

	void setExtention(String className, IDataObject data);

	boolean getExtention(String className, IDataObject data);

}
