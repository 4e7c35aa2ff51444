/*
 * Rhino script wrapper around one chat message, giving scripts a ChatMessage object with date,
 * from and message properties.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.chat.IChatMessage;

import org.mozilla.javascript.ScriptableObject;

public class ChatMessageElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IChatMessage _message;
	
	public ChatMessageElement(IChatMessage chatMessage) {
		this._message = chatMessage;
		// Rhino resolves each property name to the matching getX and setX methods of this class.
		// date and from are read-only, while message is writable through setMessage, which changes
		// the wrapped message itself.
		defineProperty("date", ChatMessageElement.class, READONLY | PERMANENT);
		defineProperty("from", ChatMessageElement.class, READONLY | PERMANENT);
		defineProperty("message", ChatMessageElement.class, ScriptableObject.PERMANENT);
	}

	public String getClassName() {
		return "ChatMessage";
	}

	public IChatMessage getChatMessage() {
		return _message;
	}
	
	public void setMessage(String msg) {
		_message.setMessage(msg);
	}
	
	public String getMessage() {
		return _message.getMessage();
	}
	
	public String getDate() {
		return Util.dateToString(_message.getDate());
	}
	
	public Object getFrom() {
		return _message.getFrom();
	}
}
