/*
 * Combines the tool, stored-data and readable contracts, adding hooks to announce property
 * changes, optionally naming who made them, and to drop tool data.
 */
package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.storage.IDataObject;

public interface ICollaberTool extends ITool, IDataObject, IReadable {

	void firePropertyListeners(String propertyChanged, IContact modifiedBy);

	void firePropertyListeners(String propertyChanged);

	void deleteToolData();

}
