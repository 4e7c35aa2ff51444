/*
 * Wraps a core message as a Rhino script object named Message. Every property read or write is
 * forwarded to the wrapped message, so the object holds no copy of its content.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IMessage;

import org.mozilla.javascript.ScriptableObject;

public class MessageElement extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	private IMessage message;

	public MessageElement(IMessage message) {
		this.message = message;
		// Rhino binds each property to the getter or setter named after it. READONLY blocks
		// assignment from scripts and PERMANENT blocks deletion.
		defineProperty("id", MessageElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// This one is not READONLY, so a script assignment calls setMessage and changes the
		// wrapped message itself.
		defineProperty("message", MessageElement.class, ScriptableObject.PERMANENT);
		defineProperty("subject", MessageElement.class, ScriptableObject.PERMANENT);
		defineProperty("invitationId", MessageElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		return "Message";
	}

	/**
	 * Gives Java code the wrapped message; scripts cannot reach it as a property.
	 */
	public IMessage getMessageElement() {
		return message;
	}

	public String getMessage() {
		return message.getMessageContent();
	}

	public void setMessage(String msg) {
		message.setMessage(msg);
	}

	public String getId() {
		return message.getID();
	}

	public String getInvitationId() {
		return message.getInvitationId();
	}

	public String getSubject() {
		return message.getSubject();
	}

}
