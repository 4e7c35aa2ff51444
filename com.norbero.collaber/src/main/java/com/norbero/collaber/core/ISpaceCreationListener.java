package com.norbero.collaber.core;

/**
 * The implementers of this interface will be notified when the particular
 * {@link ISpace} is created.
 */
public interface ISpaceCreationListener {

	/**
	 * This method will be called when the {@link ISpaceInvitationMessage} was
	 * accepted.
	 * 
	 * @param invitation
	 *            was accepted.
	 */
	void proAcceptInvitation(ISpaceInvitationMessage invitation);

	/**
	 * This method will be called when the {@link ISpace} was created.
	 * 
	 * @param space
	 *            new created Space.
	 */
	void proCreateSpace(ISpace space);

}
