package com.norbero.collaber.workspace.chat;

import com.norbero.collaber.core.IContact;

import java.util.Date;

/**
 * A chat message as seen by the tool; created through IChatTool.createChatMessage so that sender,
 * date and id are set before sending.
 */
public interface IChatMessage {

	/**
	 * Date when this message was created by the sender.
	 * 
	 * @return
	 */
	public Date getDate();

	/**
	 * Sets message for chat.
	 * 
	 * @param msg
	 */
	public void setMessage(String msg);

	/**
	 * Gives chat text.
	 * 
	 * @return
	 */
	public String getMessage();

	/**
	 * Gives from whom the chat message is the sent.
	 * 
	 * @return
	 */
	public IContact getFrom();

	/**
	 * Gives the id of chat message
	 * 
	 * @return
	 */
	public String getID();

	/**
	 * Gives the chat tool this message belongs to.
	 * 
	 * @return
	 */
	public IChatTool getTool();
}
