/*
 * Serializable snapshot of a message's text, sender id, date and id, used as the command payload
 * between members and inside tool metadata. On receipt, ChatTool overwrites senderId with the
 * sending member's id.
 */
package com.norbero.collaber.workspace.chat.internal;

import com.norbero.collaber.workspace.chat.IChatMessage;

import java.io.Serializable;
import java.util.Date;

public class ChatMessageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String senderId;
	public String message;
	public Date date;
	public String id;

	public ChatMessageData() {
		// Default Constructor for Serializiblity
	}

	public ChatMessageData(IChatMessage chatMessage) {
		this.message = chatMessage.getMessage();
		this.senderId = chatMessage.getFrom().getID();
		this.date = chatMessage.getDate();
		this.id = chatMessage.getID();
	}

}
