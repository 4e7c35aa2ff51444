/*
 * Builds discussion tools and describes them to the workspace. Each create or load call returns a
 * new DiscussionTool that is given this manager. The descriptive getters return fixed strings, and
 * the name and description are localized through Messages. The manager reports itself as not a
 * singleton, and removal is delegated to the tool.
 */
package com.norbero.collaber.workspace.discussion.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

public class DiscussionToolManager extends PlatformObject implements
		IToolManager {

	/**
	 * Matches IDiscussionTool.TEMPLATE.
	 */
	private static final String templateId = "DiscussionTool";

	@Override
	public ICollaberTool createTool(IToolMetaData metaData,
			ICollaberWorkSpace space) {
		return new DiscussionTool(metaData, space, this);
	}

	/**
	 * Name-and-description overload, used instead of the metadata overload when no stored metadata
	 * is passed.
	 */
	@Override
	public ICollaberTool createTool(String name, String description,
			ICollaberWorkSpace space) {
		return new DiscussionTool(name, description, space, this);

	}

	/**
	 * Looked up once when the class initializes; toString returns this same value.
	 */
	private final static String defaultName = Messages
			.getString("DiscussionToolManager.Discussion");

	private static final String version = "0.0.1";

	private static final String desc = Messages
			.getString("DiscussionToolManager.Description");

	private static final String author = "Sample Works Inc";

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public String getToolClass() {
		return DiscussionTool.class.getName();
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * Synchronized on the manager, as is removeTool, so a load and a removal never overlap through
	 * the same manager.
	 */
	@Override
	public synchronized ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new DiscussionTool(space, this);
	}

	public String toString() {
		return defaultName;
	}

	/**
	 * The tool must be a DiscussionTool, otherwise the cast throws ClassCastException.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((DiscussionTool) tool).removeTool(removedBy);
	}

	@Override
	public boolean isSingleton() {
		return false;
	}
}
