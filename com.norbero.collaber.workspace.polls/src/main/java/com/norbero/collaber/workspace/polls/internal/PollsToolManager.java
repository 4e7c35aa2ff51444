/*
 * Registers the polls tool type with the workspace, reporting fixed identity strings and building
 * PollsTool instances through three constructor paths. createTool with a name makes a fresh tool
 * with default permissions. createTool with metadata rebuilds one from a PollsToolMetaData
 * snapshot. loadTool creates a bare instance whose polls are later read from storage by loadItems.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

public class PollsToolManager implements IToolManager {

	private final static String templateId = "PollsTool";
	/**
	 * The display name and description are looked up in the message bundle once, when the class
	 * loads.
	 */
	private final static String defaultName = Messages
			.getString("PollsToolManager.Polls");
	private static final String version = "0.0.1";
	private static final String desc = Messages
			.getString("PollsToolManager.Description");
	private static final String author = "Example Software Ltd";

	@Override
	public ICollaberTool createTool(String name, String desc,
			ICollaberWorkSpace space) {
		return new PollsTool(name, desc, space, this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
		return new PollsTool(irmd, space, this);
	}

	@Override
	public String getToolClass() {
		return PollsTool.class.getName();
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new PollsTool(space, this);
	}

	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((PollsTool) tool).removeTool(removedBy);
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
