package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IContact;

/**
 * <p>
 * This interface is used to listen to a tool instance/s.
 * </p>
 * <p>
 * This listener listens to tool instance (not to tool), added tool, removed
 * tool and modified tool events.
 * </p>
 * 
 */
public interface IToolListener {

	/**
	 * Notifies when new tool added to the workspace
	 * 
	 * @param tool
	 * @param by
	 */
	void toolAdded(ITool tool, IContact by);

	/**
	 * Notifies when tool removed from the workspace
	 * 
	 * @param tool
	 * @param by
	 */
	void toolRemoved(ITool tool, IContact by);

	/**
	 * Notifies when information of the tool changed
	 * 
	 * @param tool
	 * @param by
	 * @param propertyChanged
	 */
	void toolModified(ITool tool, IContact by, String propertyChanged);

}
