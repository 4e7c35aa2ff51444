package com.norbero.collaber.core;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This is an interface which manage {@link IMember} collection and all available
 * Services. It manages the member list that participate in a collaborative work.
 * So it handles all the necessary messaging among the participants.
 * <p>
 * A space consists of a group of several identities(IMember) interacting each
 * other over network using the collaborative platform and other services
 * provided by core and plugin services available in the {@link ISpace}. A space
 * can be identified by its list of participant {@link IMember}s. A space can
 * have different services installed locally, which can be accessed by all
 * {@link IMember}s but the services themselves are not to be treated as
 * globally.
 * <p>
 *  A space can be created by an {@link IMember} based on an
 * {@link ISpaceTemplate}.
 *  
 */
public interface ISpace extends IAdaptable, IReadable, IRestrictedObject,
		ICreatedObject {

	/**
	 * The topic string for New Member added alerts.
	 */
	public static final String ALERT_NEWMEMBERADDED = "com.norbero.collaber.space.newMemberAdded";

	/**
	 * The topic string for Member Removed alerts.
	 */
	public static final String ALERT_MEMBERREMOVED = "com.norbero.collaber.space.memberRemoved";

	/**
	 * The topic string for Space Properties changed alerts.
	 */
	String ALERT_SPACE_FIELDS_UPDATED = "com.norbero.collaber.space.spaceFieldsUpdated";

	/**
	 * Used to change space.
	 */
	public static final String PERMISSION_CHANGE_SPACE = "PERMISSION_CHANGE_SPACE";
	
	/**
	 * Used to invite new member.
	 */
	public static final String PERMISSION_INVITE_MEMBER = "PERMISSION_INVITE_MEMBER";
	
	/**
	 * Used to delete a member.
	 */
	public static final String PERMISSION_DELETE_MEMBER = "PERMISSION_DELETE_MEMBER";
	
	/**
	 * Used to delete a space from the system.
	 */
	public static final String PERMISSION_DELETE_SPACE_FROM_SYSTEM = "PERMISSION_DELETE_SPACE_FROM_SYSTEM";
	
	/**
	 * Used to delete a space from the network.
	 */
	public static final String PERMISSION_DELETE_SPACE_FROM_NETWORK = "PERMISSION_DELETE_SPACE_FROM_NETWORK";

	/**
	 * Returns properties suffix for each defined properties. The properties are
	 * published as ISpace.PROPERTY_
	 */
	String PROPERTY_MEMBERS = "members";
	/**
	 * Further property suffixes, published with the ISpace.PROPERTY_ prefix.
	 */
	String PROPERTY_INFO = "info";
	String PROPERTY_EXTENTION = "extention";

	/**
	 * Role ids for the built-in space roles. The Participent field name is spelled that way, but
	 * its value is "ISpace.Participant".
	 */
	String Manager = "ISpace.Manager";
	String Participent = "ISpace.Participant";
	String Guest = "ISpace.Guest";

	/**
	 * Returns the unique identifier for this space. Each space has unique
	 * identifier all over collaber system.
	 * 
	 * @return the unique identifier of space.
	 */
	public String getID();


	/**
	 * Returns the template associated with this space.
	 * 
	 * @return template associated with this space
	 */
	public ISpaceTemplate getTemplate();

	/**
	 * Creates invitation file for a given identity.
	 * 
	 * @param fileName
	 *            name of the file where invitations to be stored
	 * @param password
	 *            password for the file
	 * @param includeData
	 *            if set to true, the invitation file will also include all the
	 *            space artifacts and folders. Typically the invitation files
	 *            will be quite bigger then.
	 * @throws InsufficientPermissionException 
	 */
	public boolean createInvitationFile(String fileName, String password,
			boolean includeData) throws InsufficientPermissionException;

	/**
	 * Returns the name of this space.
	 * 
	 * @return the space title.
	 */
	public String getName();

	/**
	 * Sets new name of this space.
	 * 
	 * @param name
	 *            name to be set
	 */
	public void setName(String name) throws InsufficientPermissionException;

	/**
	 * Returns description for the space.
	 * 
	 * @return the space description.
	 */
	public String getDescription();

	/**
	 * Sets new description for the space.
	 * 
	 * @param description
	 *            description to be set
	 */
	public void setDescription(String description) throws InsufficientPermissionException;

	/**
	 * Returns the time and date when the info about this user was last modified,
	 * e.g. Date, name or description of this ISpace.
	 * 
	 * @return date of last info modifications
	 */
	public Date getLastModifiedDate();

	/**
	 * Returns the identity ({@link IIdentity}), which this space belongs to. If
	 * this space is opened and managed by another identity, the result is
	 * <code>null</code>.
	 * 
	 * @return
	 */
	public IIdentity getIdentity();

	/**
	 * Returns the member specified for current Identity.
	 * 
	 * @return Member Specified.
	 */
	public IMember getIdentityMember();

	/**
	 * Returns the contact specified for current Identity.
	 * 
	 * @return contact Specified.
	 */
	public IContact getIdentityContact();

	/**
	 * Returns list of all individual {@link IMember} associated with this space.
	 * 
	 * @return list of all members
	 */
	public IMember[] getMembers();

	/**
	 * Retrieve the IMember by the ID of the user.
	 * 
	 * @param ID
	 *            IMember Identifier.
	 * @return IMember having the requested ID
	 */
	IMember getMember(String ID);

	/**
	 * Removes the given member from this space.
	 * <p>
	 * Deleting single union or conjunctive member can have repercussions for
	 * the overall space as permission rights can be abused when a member is
	 * deleted without notifying other members. The scenario can even lead to
	 * break the socket. Thus it is recommended to notify space members via
	 * publishing events or failing which a DHT set operation as described for
	 * invite member operation.
	 * </p>
	 * 
	 * @param member
	 *            member to be removed
	 * 
	 * @throws InsufficientPermissionException
	 *             if logged in user does not have permissions to delete the
	 *             given member from the space.
	 */
	public void deleteMember(IMember member)
			throws InsufficientPermissionException;

	/**
	 * Invites a new member to this space.
	 * 
	 * @param contact
	 *            new contact to be invited in to the {@link ISpace}.
	 * @param role
	 *            for the new contact in the {@link ISpace}.
	 * @param message
	 *            to be specified.
	 * @return String the InvitationId.
	 * @throws InsufficientPermissionException
	 * 
	 * @see IIdentity#acceptSpaceInvitation
	 * @see #createInvitationFile(String, String, boolean)
	 */
	public String inviteContact(IContact contact, String role, IMessage message)
			throws InsufficientPermissionException;

	/**
	 * Returns the role id of the current identity in this space.
	 */
	public String getIdentityRole();

	/**
	 * Add a Member Listener to this Member.
	 * 
	 * @param listener
	 *            that will get informed about changes of members of this space.
	 */
	public void addMemberListener(ISpaceMemberListener listener);

	/**
	 * Removes a Member Listener from this Member.
	 * 
	 * @param listener
	 *            to be removed from the list of Listeners.
	 */
	public void removeMemberListener(ISpaceMemberListener listener);

	/**
	 * Returns true, if the contact is member of this space. Otherwise returns
	 * false.
	 * 
	 * @param contact
	 *            for which the check should be performed.
	 * @return true for member in this space and false for other way round.
	 */
	public boolean isMember(IContact contact);

	/**
	 * Pauses communication within this space. The user will not receive any
	 * updates regarding the space. Also no CRDT changes will be sent to other
	 * members. After the pause is inverted, the full synchronization will
	 * happen, so the contents will be in sync.
	 * 
	 * @param pause
	 */
	public void pauseCommunication(boolean pause);

	/**
	 * Returns <code>true</code> if communication is paused.
	 * <code>true</code> for paused communication.<code>false</code> for
	 * otherwise.
	 * 
	 * @return <code>true</code> if communication is paused.
	 *         <code>true</code> for paused otherwise <code>false</code>
	 */
	public boolean isPaused();

	/**
	 * Returns total number of members of this ISpace.
	 * 
	 * @return total number of members
	 */
	public int getMemberCount();

	/**
	 * Returns IIdentity Contact which communication is paused.
	 * 
	 * @return IContact for which communication is paused otherwise returns
	 *         <code>null</code>.
	 */
	public IContact[] getSuspendedMembers();

	/**
	 * It returns the IRole of specified role name,if exist.
	 * 
	 * @param roleId
	 *            of specified role.
	 */
	public IRole getRole(String roleId);

	/**
	 * It returns all the IRoles associated within particular ISpace.
	 * 
	 * @return List of IRoles if exist, otherwise <code>null</code>.
	 */
	public IRole[] getRoles();

	/**
	 * It returns the IDocumentStore.
	 * 
	 * @return IDocumentStore
	 */
	public IDocumentStore getDocumentStore();

	/**
	 * Compares the given Contacts.
	 * 
	 * @param c1
	 *            IContact to be compared.
	 * @param c2
	 *            IContact to be compared.
	 * @return <code>true</code> if the contacts match.
	 */
	public boolean compareContacts(IContact c1, IContact c2);

}
