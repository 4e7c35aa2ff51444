package com.norbero.collaber.core;

import java.util.Date;

/**
 * This is an interface which manages the information of available space
 * invitation to the associated member.
 * <p>
 * A space invitation can be sent to an another user/identity to collaborate and
 * share the collaboration context from collaboration space. It encapsulates
 * space invitation information like space name, description and the
 * participants with their predefined user role. So invitees can accept or
 * decline the invitation which results in to a new user joining as participant
 * in that space or reject the hunk joining in that space. The accepted users
 * will then collaborate in that space with other members and share the
 * information in an optimum manner.
 * </p>
 * 
 * @see ISpace
 * @see IMember
 */
public interface ISpaceInvitationMessage {

	/**
	 * The invitation outcome strings "Accepted" and "Rejected".
	 */
	String INVITATION_ACCEPTED = "Accepted";

	String INVITATION_REJECTED = "Rejected";

	/**
	 * Returns name of the {@link ISpace} for which the invitation is created.
	 * 
	 * @return space name
	 */
	String getSpaceName();

	/**
	 * Returns description of {@link ISpace} for which the invitation is
	 * created.
	 * 
	 * @return space description
	 */
	String getSpaceDisc();

	/**
	 * Returns unique identifier of the {@link ISpace} associated with this
	 * invitation information. It can also be considered as an invitation id.
	 * 
	 * @return space id
	 */
	String getSpaceId();

	/**
	 * Returns the {@link IContact} who sent this invitation.
	 * 
	 * @return inviter
	 */
	IContact getFrom();

	/**
	 * Returns the identity associated with this invitation. It can be used to
	 * access various properties about utilities and properties associated with
	 * the identity.
	 * 
	 * @return identity
	 */
	public IIdentity getIdentity();

	/**
	 * Returns the time at which this invitation is created.
	 * 
	 * @return CreatedDate
	 */
	Date getCreatedDate();

	/**
	 * This method returns space invitation id. It can also be considered as an
	 * authentication token to invite members. It is used to periodically
	 * validate the member invitation in space.
	 * 
	 * @return invitaion id
	 */
	String getInvitationId();

	/**
	 * This method returns the message. Its contents can be used to describe the
	 * acceptance information.
	 * 
	 * @return message
	 */
	public IMessage getMessage();

	/**
	 * Returns Member role defined in this invitation.
	 * 
	 * @return role
	 */
	String getRole();

	/**
	 * Returns contact id the person who sent this invitation.
	 * 
	 * @return fromId
	 */
	String getFromId();

	/**
	 * Clears the stored data for the given invitation id.
	 */
	void clearInvitationData(String invitationId);

	/**
	 * @return whether this invitation has been used
	 */
	public boolean isInvitationUsed();

	/**
	 * It returns the Template associated with the Space.
	 * 
	 * @return {@link ISpaceTemplate}
	 */
	public ISpaceTemplate getTemplate();

}
