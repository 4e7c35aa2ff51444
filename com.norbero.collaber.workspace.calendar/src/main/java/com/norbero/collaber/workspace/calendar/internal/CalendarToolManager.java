package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

/**
 * This Class is Create to manage ToolManager to Calendar Tool
 * 
 * 
 */
public class CalendarToolManager extends PlatformObject implements
		IToolManager {
	/*
	 * Template Id of Calendar Tool
	 */
	private static final String templateId = "CalendarTool";
	/*
	 * Default Name of Calendar Tool
	 */
	private static final String defaultName = Messages
			.getString("CalendarToolManager.Calendar");
	/*
	 * Version for Calendar Tool
	 */
	private static final String version = "0.0.1";
	/*
	 * Description for Calendar Tool
	 */
	private static final String desc = Messages
			.getString("CalendarToolManager.Description");
	/*
	 * This Author Name Of Calendar Tool
	 */
	private static final String author = "Example Corp";

	/**
	 * It will return Calendar Tool when Calendar Tool Loads in Space.
	 * 
	 * @param workSpace
	 *            is ICollaberWorkSpace
	 */
	public ICollaberTool loadTool(ICollaberWorkSpace workSpace) {
		// Builds a calendar tool bound to the given workspace and to this manager.
		return new CalendarTool(workSpace, this);
	}

	/**
	 * return ToolClass
	 * 
	 * @return String
	 */
	public String getToolClass() {
		// Must name the class that loadTool and createTool return.
		return CalendarTool.class.getName();
	}

	/**
	 * return templateId
	 */
	public String getID() {
		// The fixed id "CalendarTool" is returned for every instance and is separate from any
		// user-given tool name.
		return templateId;
	}

	/**
	 * return Name
	 */
	public String getName() {
		// Name, description and string form come from message lookups done once when the class
		// loads, so a later change of locale does not change them.
		return defaultName;
	}

	/**
	 * return Version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * return Description
	 */
	public String getDescription() {
		return desc;
	}

	/**
	 * return Author Of Calendar Tool
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Creates New Calendar tool with the given name and description
	 */
	public ICollaberTool createTool(String name, String description,
			ICollaberWorkSpace space) {
		// Creates a new tool from a user-given name and description.
		return new CalendarTool(name, description, space, this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
		// Creates a tool from saved metadata rather than from a name and description.
		return new CalendarTool(irmd, space, this);
	}

	/**
	 * return default Calendar Name
	 */
	@Override
	public String toString() {
		return defaultName;
	}

	/**
	 * Returning false lets a workspace hold more than one calendar tool.
	 */
	public boolean isSingleton() {

		return false;
	}

	/**
	 * Requires a CalendarTool; any other ITool throws ClassCastException. Synchronized on this
	 * manager, so removals through one manager never overlap.
	 */
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((CalendarTool) tool).removeTool(removedBy);
	}
}
