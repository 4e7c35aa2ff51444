/*
 * Plugs the chat tool into the workspace. It reports a fixed id, name, description, author and
 * version, and builds ChatTool instances on three paths: from metadata, as a new named tool, or
 * for loading from storage. It declares itself singleton, and removal is passed on to the tool
 * itself.
 */
package com.norbero.collaber.workspace.chat.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

public class ChatToolManager implements IToolManager {

	/** The template Id */
	public static final String templateId = "ChatTool";

	/** Default name */
	public static final String defaultName = Messages.getString("ChatToolManager.Chat");

	/** The version */
	private static final String version = "0.0.1";

	/** Description */
	private static final String desc = Messages.getString("ChatToolManager.Description");

	private static final String author = "Example Software Ltd";

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
		// irmd must be a ChatToolMetaData, because the ChatTool constructor casts it to that type.
		return new ChatTool(irmd, space, this);
	}

	@Override
	public ICollaberTool createTool(String name, String desc, ICollaberWorkSpace space) {
		// Only this creation path gives the tool its default clear-history and send-message
		// permissions.
		return new ChatTool(name, desc, space, this);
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
	public String getName() {
		return defaultName;
	}

	@Override
	public String getToolClass() {
		return ChatTool.class.getName();
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		// The returned tool reads its messages lazily on first use.
		return new ChatTool(space, this);
	}

	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((ChatTool) tool).removeTool(removedBy);
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
}
