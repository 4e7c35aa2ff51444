package com.norbero.collaber.workspace.chat;

import com.norbero.collaber.workspace.ITool;

/**
 * A workspace tool holding one shared chat history, replicated to all parties through commands.
 */
public interface IChatTool extends ITool {

	/**
	 * Template id; matches ChatToolManager.templateId.
	 */
	public static final String TEMPLATE = "ChatTool";

	public static final String PERMISSION_CLEAR_HISTORY = "PERMISSION_CLEAR_HISTORY";

	public static final String PERMISSION_SEND_MESSAGE = "PERMISSION_SEND_MESSAGE";

	public static final String ALERT_CHATINVITATION = "Chat Invitation";
	/**
	 * Property name passed to toolModified when chat state changes.
	 */
	public static final String PROPERTY_CHAT = "chat";

	/**
	 * Sends message to all parties in the workspace and adds it to the chat
	 * history.
	 * 
	 * @param msg
	 */
	public void sendChatMessage(IChatMessage msg);

	/**
	 * Creates a new chat message instance. This must be called before sending a
	 * message, Even for reply message.
	 * 
	 * @return
	 */
	public IChatMessage createChatMessage();

	/**
	 * Gives all chat messages of this tool, loading them from storage on first
	 * use.
	 * 
	 * @return
	 */
	public IChatMessage[] getMessages();

	/**
	 * Gives ChatMessage object for given id.
	 * 
	 * @param id
	 * @return
	 */
	public IChatMessage getMessage(String id);

	/**
	 * Clears all history from caches and saved items
	 */
	public void clearHistory();

	/**
	 * Clears chat history for all the parties in the workspace, if the current
	 * member has the clear history permission.
	 */
	public void clearHistoryFromNetwork();

	/**
	 * As long it remains added to the tool it will get the chat related
	 * notification from all the parties including when there is new message or
	 * history is removed.
	 * 
	 * @param listener
	 */
	public void addChatListener(IChatToolListener listener);

	/**
	 * Removes from listener.
	 * 
	 * @param listener
	 */
	public void removeChatListener(IChatToolListener listener);
}
