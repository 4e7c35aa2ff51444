package com.norbero.collaber.workspace;

import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.ISpace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * This interface defines a space (room) for any communication between peers.
 * </p>
 * <p>
 * Each space provide different services and their type of participation.
 * </p>
 * <p>
 * A space can be setup by a user to any defined workgroup in him/her society.
 * This space is accessible to only the users the creator of this space beckons
 * to participate. Whenever that user reconnects, all the data sent to him is
 * received.
 * </p>
 * <p>
 * Each space have to provide an internal storage area which helps to store all
 * the communication and resources faster and efficiently.
 * </p>
 * <p>
 * Each space can be changed its name. Any user has no rights to change the name
 * or any other property of the space if his/her is allowed by the creator of
 * the space or any other participant who is allowed to the giving rights.
 * </p>
 * <p>
 * Space is guaranteed to receive each command.
 * </p>
 * 
 */
public interface IWorkSpace extends ISpace {

	/*
	 * NEW PROPERTI DEFINITIONS
	 */
	public static final String PROPERTY_TOOLS = "tools";

	/*
	 * VALID PERMISSIONS FOR WORKSPACE
	 */
	String PERMISSION_ADD_TOOL = "PERMISSION_ADD_TOOL";
	/**
	 * Permission names are plain strings matched against IPermission names, so spelling must match
	 * exactly.
	 */
	String PERMISSION_DELETE_TOOL = "PERMISSION_DELETE_TOOL";

	/*
	 * ALERTS IN WORKSPACE
	 */

	public static final String ALERT_NEWTOOLADDED = "com.norbero.collaber.workSpace.newToolAdded";
	/**
	 * Alert raised when a tool leaves the workspace, paired with ALERT_NEWTOOLADDED.
	 */
	public static final String ALERT_TOOLREMOVED = "com.norbero.collaber.workSpace.toolRemoved";

	/**
	 * Adds a new tool listener to this workspace.
	 * 
	 * @param listener
	 */
	void addToolListener(IToolListener listener);

	/**
	 * Counterpart of addToolListener; pass the same listener instance.
	 */
	void removeToolListener(IToolListener listener);

	/**
	 * @param tool
	 *            to delete from the workspace.
	 * 
	 */
	void deleteTool(ITool tool);

	/**
	 * Creates a new instance of a Tool correspond to a IToolTemplate
	 * 
	 * @param template
	 *            of the tool.
	 * 
	 * @param name
	 *            for the new instance.
	 * 
	 * @return the new tool.
	 */
	ITool createTool(IToolTemplate template, String name);

	/**
	 * @return an array of the tools in this workspace.
	 */
	ITool[] getTools();

	/**
	 * Provide a list of Tools that are available (equipped) to this workspace.
	 * 
	 * @return an array of available tool objects.
	 */
	IToolTemplate[] getAvailableToolTemplates();

	/**
	 * returns the tool template from the ID
	 * 
	 * @return the template, possibly null.
	 */
	IToolTemplate getToolTemplate(String toolID);

	/**
	 * This method is used for load modified snapshot file of the snapshot
	 * 
	 * @param file
	 *            modified snapshot file
	 * @param password
	 * @return whether the workspace was loaded
	 * @throws IOException
	 */
	boolean loadFromTemplate(File file, String password) throws IOException;

	/**
	 * Saves the snapshot of the workspace
	 * 
	 * @param fileName
	 * @param settingsAndTools
	 * @param labels
	 * @param updates
	 * @param includePassword
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	void saveAsArchive(String fileName, boolean settingsAndTools,
			boolean labels, boolean updates, String includePassword)
			throws FileNotFoundException, IOException;

	/**
	 * @return the number of tools in this space
	 */
	int getToolCount();

	/**
	 * Gets a tool by tool id
	 * 
	 * @param id
	 * @return the tool. If tool not found then null
	 */
	ITool getTool(String id);

	/**
	 * Workspace-level permission lookup, e.g. PERMISSION_ADD_TOOL or PERMISSION_DELETE_TOOL.
	 */
	IPermission getPermission(String permissionName);

	/**
	 * This method is used for creating a copy of existing tool
	 * 
	 * @param tool
	 * @return the copied tool
	 */
	ITool copyTool(ITool tool);
}
