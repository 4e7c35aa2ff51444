package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

/**
 * 
 * The FileToolManager class is responsible to get the details of the File Tool.
 * 
 * 
 */
public class FileToolManager extends PlatformObject implements IToolManager {

	/**
	 * The author of the Tool.
	 */
	private static final String author = "Sample Tools Company";

	/**
	 * The default name of the Tool.
	 */
	private final static String defaultName = Messages
			.getString("FileToolManager.Files");

	/**
	 * The description of the Tool.
	 */
	private final static String desc = Messages
			.getString("FileToolManager.Description");

	/**
	 * The template ID of the Tool.
	 */
	private static final String templateId = "FileTool";

	/**
	 * The version of the Tool.
	 */
	private static final String version = "0.0.1";

	/**
	 * Constructor for this class.
	 */
	public FileToolManager() {
		// Explicitly empty
	}

	/**
	 * Creates a Tool from for a MetaData.
	 * 
	 * @param toolMetaData
	 *            Data used to create the Tool.
	 * @param space
	 *            The Collaber WorkSpace.
	 * @return The Collaber Tool.
	 */
	@Override
	public ICollaberTool createTool(IToolMetaData toolMetaData,
			ICollaberWorkSpace space) {
		// All three factories pass this manager so the tool can reach back to it.
		return new FileTool(toolMetaData, space, this);
	}

	/**
	 * Creates a Tool for the given name and description.
	 * 
	 * @param name
	 *            The name of the Tool.
	 * @param desc
	 *            The description of the Tool.
	 * @param space
	 *            The Collaber WorkSpace.
	 * @return The Collaber Tool.
	 */
	@Override
	public ICollaberTool createTool(String name, String desc,
			ICollaberWorkSpace space) {
		return new FileTool(name, desc, space, this);
	}

	/**
	 * Gets the author of the Tool.
	 * 
	 * @return The author of the Tool.
	 */
	@Override
	public String getAuthor() {
		// Fixed strings here identify the tool template; getID must stay the same for stored tools
		// to find this manager again.
		return author;
	}

	/**
	 * Gets the description of the Tool.
	 * 
	 * @return The description of the Tool.
	 */
	@Override
	public String getDescription() {
		return FileToolManager.desc;
	}

	/**
	 * Gets the name of the Tool.
	 * 
	 * @return The name of the Tool.
	 */
	@Override
	public String getName() {
		return FileToolManager.defaultName;
	}

	/**
	 * Gets the class of the Tool.
	 * 
	 * @return The class of the Tool.
	 */
	@Override
	public String getToolClass() {
		// Returns the class name so tools can be loaded reflectively from stored metadata.
		return FileTool.class.getName();
	}

	/**
	 * Gets the template ID of the Tool.
	 * 
	 * @return The template ID of the Tool.
	 */
	@Override
	public String getID() {
		return templateId;
	}

	/**
	 * Gets the version of the Tool.
	 * 
	 * @return The version of the Tool.
	 */
	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * Loads up the Tool for the given Collaber WorkSpace.
	 * 
	 * @param space
	 *            The Collaber WorkSpace.
	 * @return The Collaber Tool.
	 */
	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new FileTool(space, this);
	}

	/**
	 * To string method for this class.
	 * 
	 * @return The default name of the Tool.
	 */
	@Override
	public String toString() {
		return defaultName;
	}

	/**
	 * Removes the given tool.
	 * 
	 * @param tool
	 *            The Collaber Tool.
	 * @param removedBy
	 *            The member who deleted it.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((FileTool) tool).removeTool(removedBy);
	}

	/**
	 * Returning false allows more than one file tool per workspace.
	 */
	@Override
	public boolean isSingleton() {
		return false;
	}

}
