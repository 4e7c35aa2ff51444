package com.norbero.collaber.core;

/**
 * The implementers of this interface will be notified of {@link ISpace}
 * Invitation's has arrived to the System.
 */
public interface ISpaceInvitationListener {

	/**
	 * This method will be called when a new {@link ISpaceInvitationMessage}
	 * arrived to this particular {@link IIdentity}.
	 * 
	 * @param IncomingInvitation
	 *            new invitation arrived.
	 */
	void gotSpaceInvitation(ISpaceInvitationMessage IncomingInvitation);
}
