/*
 * Serializable reply to a space invitation, copying the invitation's space and invitation ids and
 * the given status.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.internal.core.SpaceInvitationMessage;

import java.io.Serializable;
import java.security.PublicKey;

public class SpaceInvitationReply implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String invitationId;
	public String spaceId;
	public PublicKey dhPublicKey;
	public String contactId;
	public String role;

	public SpaceInvitationReply(SpaceInvitationMessage si, String status) {
		spaceId = si.getSpaceId();
		this.status = status;
		invitationId = si.getInvitationId();
		// Status must not be null; any case of accepted, such as Accepted, adds the key pair's
		// public key and role, otherwise both stay null.
		if (status.compareToIgnoreCase("accepted") == 0) {
			dhPublicKey = si.dhKeyPair.getPublic();
			role = si.role;
		}
	}
}
