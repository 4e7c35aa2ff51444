/*
 * Carries the answer to a space invitation: the space id, invitation id, status and replying
 * contact id, copied from a protocol SpaceInvitationReply. The identity passed to the constructor
 * is not kept. All four values are fixed at construction and are only read back.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.ISpaceInvitationMessageReply;
import com.norbero.collaber.internal.core.protocol.SpaceInvitationReply;

/**
 * Implementation of the reply message returned for a space invitation.
 */
public class SpaceInvitationMessageReply implements
		ISpaceInvitationMessageReply {

	private String spaceId;
	private String invitationId;
	private String status;
	private String contactId;

	public SpaceInvitationMessageReply(SpaceInvitationReply reply,
			CollaberIdentity identity) {
		this.spaceId = reply.spaceId;
		this.invitationId = reply.invitationId;
		this.status = reply.status;
		this.contactId = reply.contactId;
	}

	@Override
	public String getSpaceId() {
		return spaceId;
	}

	@Override
	public String getContactId() {
		return contactId;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public String getInvitationId() {
		return invitationId;
	}

}
