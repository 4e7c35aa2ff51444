/*
 * Tells the workspace about the wiki tool type and makes, loads and removes WikiTool instances.
 * The author, template ID and version are fixed strings. The name and description come from
 * Messages lookups that run once, when the class is loaded. getID returns the template ID.
 */
package com.norbero.collaber.workspace.wiki.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

public class WikiToolManager extends PlatformObject implements IToolManager {

	// Meta Data of the Tool Manager
	private static final String author = "Example Software";// NON-NLS-1
	private static final String defaultName = Messages
			.getString("WikiToolManager.Name");// NON-NLS-1// NON-NLS-1
	private static final String description = Messages
			.getString("WikiToolManager.Description");// NON-NLS-1// NON-NLS-1
	private static final String templateID = "Wiki Tool";// NON-NLS-1
	private static final String version = "1.0.0.8";// NON-NLS-1

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getDescription() {
		return description;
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
	public String getID() {
		return templateID;
	}

	@Override
	public String getToolClass() {
		return WikiTool.class.getName();
	}

	/**
	 * Passes only the workspace and this manager, unlike the two createTool overloads, which also
	 * pass either stored metadata or a new name and description.
	 */
	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new WikiTool(space, this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
		return new WikiTool(irmd, space, this);
	}

	@Override
	public ICollaberTool createTool(String name, String desc,
			ICollaberWorkSpace space) {
		return new WikiTool(name, desc, space, this);
	}

	/**
	 * Synchronized on the manager, so only one removal runs at a time. The cast throws
	 * ClassCastException for any tool that is not a WikiTool.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((WikiTool) tool).removeTool(removedBy);

	}

	/**
	 * Returning false lets one workspace hold more than one wiki tool.
	 */
	@Override
	public boolean isSingleton() {
		return false;
	}

}
