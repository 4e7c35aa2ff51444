/*
 * Exposes a space invitation message to scripts as a SpaceInvitationMessage object with four
 * read-only, undeletable properties: invitationId, fromId, spaceId and role. Each read is
 * forwarded to the wrapped message.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.ISpaceInvitationMessage;

import org.mozilla.javascript.ScriptableObject;

public class SpaceInvitationMessageElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private ISpaceInvitationMessage invitationMsg;

	@Override
	public String getClassName() {
		return "SpaceInvitationMessage";
	}

	public SpaceInvitationMessageElement(ISpaceInvitationMessage msg) {
		this.invitationMsg = msg;
		// Each property name must match a getter on this class, such as fromId and getFromId,
		// because Rhino binds them by name.
		defineProperty("invitationId", SpaceInvitationMessageElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("fromId", SpaceInvitationMessageElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("spaceId", SpaceInvitationMessageElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("role", SpaceInvitationMessageElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public String getInvitationId() {
		return invitationMsg.getInvitationId();
	}

	public String getSpaceId() {
		return invitationMsg.getSpaceId();
	}

	/**
	 * Here role is a plain string from the message, not a RoleElement.
	 */
	public String getRole() {
		return invitationMsg.getRole();
	}

	public String getFromId() {
		return invitationMsg.getFromId();
	}
}
