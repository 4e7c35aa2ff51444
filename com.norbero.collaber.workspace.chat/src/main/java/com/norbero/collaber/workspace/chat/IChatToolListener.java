package com.norbero.collaber.workspace.chat;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.ITool;

/**
 * Listener for chat events; the boolean results of the message callback let a listener stop
 * delivery to later listeners.
 */
public interface IChatToolListener {

	/**
	 * Gets a chat message sent in the tool.
	 * 
	 * @param from
	 * @param message
	 * @return
	 */
	public boolean chatMessageReceived(IContact from, IChatMessage message);

	/**
	 * Informs that the chat history is cleared by the given party.
	 * 
	 * @param by
	 * @return
	 */
	public boolean clearChatHistory(IContact by);

	/**
	 * Informs that the given property of the tool was modified.
	 */
	public void toolModified(ITool tool, String property);
}
