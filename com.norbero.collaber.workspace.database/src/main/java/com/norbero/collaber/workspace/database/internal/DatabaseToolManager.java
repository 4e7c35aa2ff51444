/*
 * Builds DatabaseTool instances bound to this manager and describes the tool template. Each
 * factory call makes a new tool and picks the constructor by source: name and description for a
 * fresh tool, received metadata for a shared one, or the workspace alone when loading at start-up.
 * The other getters return fixed constants.
 */
package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

public class DatabaseToolManager implements IToolManager {

	private static final String templateId = "DatabaseTool";
	private static final String defaultName = Messages
			.getString("DatabaseToolManager.DefaultName");
	private static final String version = "0.0.1";
	private static final String desc = Messages
			.getString("DatabaseToolManager.Description");
	private static final String author = "Acme Labs Inc";

	public ICollaberTool createTool(String name, String desc,
			ICollaberWorkSpace space) {
		return new DatabaseTool(name, desc, space, this);
	}

	/**
	 * The metadata must be a DatabaseToolMetaData, because that DatabaseTool constructor casts it
	 * and rebuilds its tables from the metadata's table list.
	 */
	@Override
	public ICollaberTool createTool(IToolMetaData rmd, ICollaberWorkSpace space) {
		return new DatabaseTool(rmd, space, this);
	}

	@Override
	public String getToolClass() {
		return DatabaseTool.class.getName();
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new DatabaseTool(space, this);
	}

	/**
	 * Any ITool that is not a DatabaseTool fails the cast with a ClassCastException; the removal
	 * work itself is left to the tool's own removeTool.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		// Getting tool information from tool object and deleting that tool
		((DatabaseTool) tool).removeTool(removedBy);
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

}
