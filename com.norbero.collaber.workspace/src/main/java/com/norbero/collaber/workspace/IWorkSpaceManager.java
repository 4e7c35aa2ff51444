package com.norbero.collaber.workspace;

import com.norbero.collaber.ext.ISpaceManager;

/**
 * This is the class that keeps a track of all workspaces added to this Peer.
 * 
 */

public interface IWorkSpaceManager extends ISpaceManager {

	/**
	 * @return the array of available tool templates for this workspace.
	 */
	IToolTemplate[] getAvailableTools();

	/**
	 * gets the tool template details of a tool id.
	 * 
	 * @param toolID
	 * @return the template.
	 */
	IToolTemplate getToolTemplate(String toolID);

}
