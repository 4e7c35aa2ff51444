/*
 * Flattens a CollaberMessage into a Serializable form. Contact objects become ID strings, and the
 * text, subject, message ID and attachments are taken from the message.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.internal.core.CollaberMessage;

import java.io.Serializable;

public class MessageData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String senderId;
	public String receiverIds[];
	public String message;
	public IAttachment[] attachments;
	public String messageid;
	public String subject;

	public MessageData(CollaberMessage message) {
		this.senderId = message.getFrom().getID();
		IContact[] to = message.getTo();
		receiverIds = new String[to.length];
		// Recipient IDs keep the order of getTo(), so index i maps to the i-th recipient; no
		// recipients gives an empty ID array.
		for (int i = 0; i < to.length; i++) {
			receiverIds[i] = to[i].getID();
		}
		this.message = message.message;
		this.attachments = message.getAttachments();
		this.messageid = message.getID();
		this.subject = message.getSubject();
	}
}
