/*
 * Envelope for protocol messages. A protocol version and a short type code tell the receiver how
 * to read the nested payload in next, while identityID, details and spaceID carry sender and space
 * context. The static codes run from 0 to 28. EXTENTION_DATA sits apart at Short.MAX_VALUE so it
 * stays clear of that numbered range.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.utils.ContactDetails;

import java.io.Serializable;

public class CollaberData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Protocol version stamp; nothing in this class checks it.
	 */
	public long protocolversion;
	public short type;

	public String identityID;
	public ContactDetails details;

	/**
	 * Payload of any Serializable class, serialized together with this envelope, so every object
	 * it references must be serializable too.
	 */
	public Serializable next;

	public String spaceID;

	public static final short IDENTITY_STATUS = 0;

	public static final short CONTACT_ADDED = 1;
	/**
	 * Instance field rather than static, so it is read through an object; it shares the value 1
	 * with CONTACT_ADDED.
	 */
	public final short ADD_CONTACT = 1;

	public static final short CONTACT_REMOVED = 2;
	public final short REMOVE_CONTACT = 2;
	public static final short MESSAGE = 3;

	public static final short IDENTITY_DETAILS_CHANGED = 4;
	/**
	 * Instance field rather than static; it shares the value 4 with IDENTITY_DETAILS_CHANGED.
	 */
	public final short IDENTITY_DETATILS_CHANGED = 4;

	public static final short SPACE_INVITATION = 5;

	public static final short SPACE_INVITATION_REPLY = 6;

	public static final short SPACE_META_DATA = 7;

	public static final short SPACE_DATA = 8;
	public static final short CONFERENCE_INVITATION = 9;
	public static final short CONFERENCE_INVITATION_REPLY = 10;
	public static final short CONFERENCE_STATUS_NOTIFICATION = 11;
	public static final short CONFERENCE_MESSAGE = 12;
	public static final short SPACE_REMOVED = 13;
	public static final short SPACE_DELETED_FROM_SYSTEM = 14;
	public static final short SPACE_DELETED_FROM_NETWORK = 15;
	public static final short CHAT_MESSAGE = 16;
	public static final short CONFERENCE_NEW_MEMBER_ADDED = 17;

	public static final short MEMBER_REMOVED = 18;

	/**
	 * Placed at the top of the short range, 32767, away from the sequential codes.
	 */
	public static final short EXTENTION_DATA = Short.MAX_VALUE;

	public static final short CONTACT_DATA = 19;

	public static final short STATUS_CHANGED = 20;

	public static final short MESSAGE_RECEIVED = 21;

	public static final short SPACE_UNIVITATION = 22;

	public static final short SERVICE_DATA = 23;

	public static final short SERVICE_NOT_FOUND = 24;

	public static final short SPACE_DETAILS = 25;

	public static final short SPACE_SYNC_REQ = 26;

	public static final short SPACE_KEYS_LIST = 27;

	public static final short SPACE_CREATED = 28;
}
