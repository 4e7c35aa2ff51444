/*
 * Serializable receipt stating that an identity received a message, holding the message ID, the
 * identity's ID and the time the receipt was built.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.internal.core.CollaberMessage;

import java.io.Serializable;
import java.util.Date;

public class MessageReceived implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String contactid;
	private Date date;

	public MessageReceived(CollaberMessage message, IIdentity identity) {
		this.id = message.getID();
		this.contactid = identity.getID();
		// The timestamp is taken when this receipt is constructed, not when the message was sent.
		this.date = new Date(System.currentTimeMillis());
	}

	public String getID() {
		return id;
	}

	public String getContactID() {
		return contactid;
	}

	public Date getDate() {
		return date;
	}

}
