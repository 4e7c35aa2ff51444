package com.norbero.collaber.core;

import com.norbero.collaber.storage.IDataStorage;

import java.io.IOException;
import java.security.PublicKey;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This interface represents an identity instance holding contacts, spaces and
 * relays.
 * <p>
 * Each identity is related to the account where in which this identity created.
 * It also handles message notifications and notifications regarding
 * {@link ISpaceInvitationMessage}.
 * <p>
 * The Contact service handles the search, display and visualization of contacts
 * in the peer-to-peer networks. The search process is based on supported
 * {@link IContactDirectory}, which acts as lookup services to find matching
 * contacts.
 * 
 * <p>
 * Space survice provides collaboration capabilities for groups of members
 * {@link ISpace}.
 */
public interface IIdentity extends IAdaptable {

	/**
	 * The topic string for Contact Addition alerts.
	 */
	String ALERT_CONTACTADDED = "com.norbero.collaber.collaberIdentity.contactAdded";

	/**
	 * The topic string for Message Arrival alerts.
	 */
	String ALERT_MESSAGEARRIVED = "com.norbero.collaber.collaberIdentity.messageArrived";

	/**
	 * The topic string for Space Invitation alerts.
	 */
	String ALERT_SPACEINVITATION = "com.norbero.collaber.collaberIdentity.spaceInvitation";
	/**
	 * The topic string for Space Invitation Reply alerts.
	 */
	String ALERT_SPACEINVITATIONREPLY = "com.norbero.collaber.collaberIdentity.spaceInvitationReply";

	/**
	 * The topic string for Contact Removal alerts.
	 */
	String ALERT_CONTACTREMOVED = "com.norbero.collaber.collaberIdentity.contactRemoved";

	/**
	 * The topic string for Space Removal from System alerts
	 */
	String ALERT_SPACEREMOVED_FROM_SYSTEM = "com.norbero.collaber.collaberIdentity.spaceRemovedFromSystem";

	/**
	 * The topic string for Space Removal from Network alerts.
	 */
	String ALERT_SPACEREMOVED_FROM_NETWORK = "com.norbero.collaber.collaberIdentity.spaceRemovedFromNetwork";

	/**
	 * Returns the account holding this identity
	 * 
	 * @return account which holds this identity
	 */
	public IAccount getAccount();

	/**
	 * Returns unique identifier for this identity
	 * 
	 * @return unique identifier of identity
	 */
	String getID();

	/**
	 * Returns user's real name
	 * 
	 * @return user name
	 */
	String getName();

	/**
	 * Sets user's real name
	 * 
	 * @param name
	 *            user name to set
	 */
	void setName(String name);

	/**
	 * Returns list of all contacts for this identity
	 * 
	 * @return all known contacts for current identity
	 */
	IContact[] getContacts();

	/**
	 * Returns list of all spaces where this identity is participant
	 * 
	 * @return this identity spaces
	 */
	ISpace[] getSpaces();

	/**
	 * Returns vCard describing this identity
	 * 
	 * @return contact vCard
	 */
	IVCard getVCard();

	/**
	 * Returns the alert manager for this identity
	 * 
	 * @return the alert manager for this identity
	 */
	IAlertManager getAlertManager();

	/**
	 * Adds new contact to this identity. It is not guaranteed that the new
	 * contact will be automatically replicated to all other identities. Some of
	 * the services support automatic replication
	 * 
	 * @param contact
	 *            new contact to be added
	 */
	void addContact(IContact contact);

	/**
	 * Removes existing contact from this identity. Please, check if there are
	 * some automatic contact backup features, which will bring this contact
	 * back in most strange moment
	 * 
	 * @param contact
	 *            contact to be removed
	 */
	void removeContact(IContact contact);

	/**
	 * Sends a message belonging to this identity. The message could be sent to
	 * several people, who listed in Message
	 * 
	 * @param message
	 *            message to be sent
	 */
	void sendMessage(IMessage message);

	/**
	 * Sends a message belonging to this identity. The message could be sent to
	 * several people, who listed in Message
	 * 
	 * @param message
	 *            message to be sent
	 * @param isSpaceMessage
	 *            tells if message specified as parameter is collaboration space
	 *            message
	 */
	void sendMessage(IMessage message, boolean isSpaceMessage);

	/**
	 * Creates a new space with specified title and description
	 * 
	 * @param template
	 *            template of new space
	 * @param title
	 *            title of new space
	 * @param description
	 *            description of the new space
	 * @return new space
	 */
	ISpace createSpace(ISpaceTemplate template, String title,
			String description);

	/**
	 * Adds new {@link IMessage} listener to the identity.
	 * 
	 * @param listener
	 *            listner to be added.
	 */
	void addMessageListener(IMessageListener listener);

	/**
	 * Removed already added {@link IMessage} listener to the identity.
	 * 
	 * @param listener
	 *            listner to be removed.
	 */
	void removeMessageListener(IMessageListener listener);

	/**
	 * Removes Space from the System. {@link ISpace} will be removed only from
	 * seleted Systems space chart, Space will not be deleted from the all
	 * Systems of the Members. To remove Space from all Systems
	 * {@link #removeSpaceFromNetwork(ISpace)} is used.
	 * 
	 * @param space
	 *            to be removed from the system(note: space will not be deleted
	 *            from the network files)
	 */
	void removeSpaceFromSystem(ISpace space);

	/**
	 * Removes the {@link ISpace} from the Network. The {@link ISpace} will be
	 * deleted from the Systems of the Members permenantly.
	 * 
	 * @param space
	 *            to be removed from the system (note: space will be
	 *            permenantly removed from the network files)
	 */
	void removeSpaceFromNetwork(ISpace space)
			throws InsufficientPermissionException;

	/**
	 * Joins into {@link ISpace}.
	 * <p>
	 * After received the {@link ISpaceInvitationMessage} to the message box,
	 * user can select such messages and can initiate/accept invitation to the
	 * respective space.
	 * 
	 * @param InvitationId
	 *            id of the {@link ISpaceInvitationMessage} to accept
	 */
	void acceptSpaceInvitation(String InvitationId);

	/**
	 * Rejects the invitation to become a member to {@link ISpace}. The
	 * {@link ISpace} from which the {@link ISpaceInvitationMessage} is received
	 * will be rejected.
	 * 
	 * @param InvitationId
	 *            id of the space invitation to reject.
	 */
	void rejectSpaceInvitation(String InvitationId);

	/**
	 * Searches the given directory for the keyword. The fields argument selects which contact
	 * fields are matched. Results are delivered asynchronously through the listener, which can
	 * stop the search by returning false from contactFound; searchFinished signals the end.
	 */
	void searchContacts(String keyword, int fields,
			IContactDirectory directory, IContactSearchListener listener);

	/**
	 * It adds the listener to Identity. In case of any changes in Contact All
	 * listeners will be notified.
	 * 
	 * @param listener
	 *            it specifies the listener object.
	 */
	void addContactListener(IContactListener listener);

	/**
	 * It removes the listener from specified Identity.
	 * 
	 * @param listener
	 *            to be removed from Identity.
	 */
	void removeContactListener(IContactListener listener);

	/**
	 * It adds listener to Identity, It will be notified if any Space
	 * Invitations received.
	 * 
	 * @param listener
	 *            to be added.
	 */
	void addSpaceInvitationListener(ISpaceInvitationListener listener);

	/**
	 * It is used to remove the listener from specified Identity.
	 * 
	 * @param listener
	 *            to be removed.
	 */
	void removeSpaceInvitationListener(ISpaceInvitationListener listener);

	/**
	 * It adds the listener to Identity. All the Notifications will be notified
	 * to Registered listeners.
	 * 
	 * @param listener
	 *            to be added.
	 */
	void addSpaceListener(ISpaceListener listener);

	/**
	 * It removes the specified listener from the List,
	 * 
	 * @param listener
	 *            to be removed
	 */
	void removeSpaceListener(ISpaceListener listener);

	/**
	 * Register the identity with particular Contact Directory. The Contact
	 * Directory will be updated with the COntact Information such as Fullname,
	 * status, properties etc...
	 * 
	 * @param directory
	 *            the Directory with the Identity to be registered.
	 */
	void register(IContactDirectory directory);

	/**
	 * Unregisters the identity registered with particular Contact Directory. So
	 * particular search Directory will remove the {@link IContact} from
	 * directory
	 * 
	 * @param directory
	 *            to remove the Identity from the Directory.
	 */
	void unregister(IContactDirectory directory);

	/**
	 * Get all the registered Directorys for this IIdentity.
	 * 
	 * @return Directorys
	 */
	IContactDirectory[] getRegisteredDirectories();

	/**
	 * Sets the current status(Text) of current Identity on the collaber
	 * Network.
	 * 
	 * @param statusText
	 *            Contact status Text.
	 */
	void setStatusText(String statusText);

	/**
	 * Get the current status(Text) of current Identity on the collaber Network.
	 * 
	 * @return statusText
	 */
	String getStatusText();

	/**
	 * It returns the current Public encryption key.
	 * 
	 * @return {@link PublicKey}
	 */
	PublicKey getPublicEncryptionKey();

	/**
	 * It returns the current Public Signing key.
	 * 
	 * @return {@link PublicKey}
	 */
	PublicKey getPublicSigningKey();

	/**
	 * Return the email address of this identity. If the email address is not
	 * maintained, then the function returns null.
	 * 
	 * @return the email address as String
	 */
	public String getEmailAddress();

	/**
	 * Gets the Identity FingerPrint key.
	 * 
	 * @return the fingerPrint
	 */
	String getFingerPrint();

	/**
	 * Returns all know Relays of particular identity.
	 * 
	 * @return <code>String[]</code> relays Names.
	 */
	public String[] getRelays();

	/**
	 * It creates the message Instance.
	 * 
	 * @param collaberContacts
	 *            the Contacts to whom the message having to send.
	 * @return {@link IMessage}
	 */
	IMessage createMessage(IContact[] collaberContacts);

	/**
	 * It returns the IDocumentStore for uploading files to Collaber Network.
	 * 
	 * @return {@link IDocumentStore}
	 */
	public IDocumentStore getDocumentStore();

	/**
	 * Retrieves the IContact by the ID of the user.
	 * 
	 * @param ID
	 *            IContact Identifier.
	 * @return IContact having the requested ID otherWise <code>null</code>
	 */
	IContact getContact(String ID);

	/**
	 * Sets the Email Address for identity based on this identity will find the
	 * identity using DHT keys.
	 * 
	 * @param emailAddress
	 *            the emailAddress associated with identity
	 */
	public void setEmailAddress(String emailAddress);

	/**
	 * Opens the existed invitaion file into Message folder of the
	 * {@link IIdentity}.
	 */
	public boolean openInvitationFromFile(String fileName) throws IOException;

	/**
	 * Imports the contact from specified file.
	 * 
	 * @param fileName
	 *            the file to import the contact.
	 * @return <code>true</code> if sucessfully imports the contact otherwise
	 *         returns <code>false</code>
	 */
	public boolean importContactFromFile(String fileName) throws IOException;

	/**
	 * It returns the Contacts of specified keywords and tags are assigned to
	 * corresponding contact.
	 * 
	 * @return IContact[] the update contact lists.
	 */
	public IContact[] getKnownContacts();

	/**
	 * It creates the NonInsynContact instance and returns the same;
	 * 
	 * @param name
	 *            of NonCollaberContact (ContactName is Mandatory)
	 * @return Instance of {@link INonCollaberContact}
	 */
	INonCollaberContact createNonCollaberContact(String name);

	/**
	 * It is used to add the IContacts(which are not available on the Network
	 * yet) Using all the members Public EncrtyptionKey, Public Signing Key and
	 * the Finger Print we can identify all Members from the Space.
	 * 
	 * @param nonCollaberContact
	 *            nonCollaberContact IContacts which are not available on the
	 *            Network Yet.
	 */
	public void addNonCollaberContacts(INonCollaberContact[] nonCollaberContact);

	/**
	 * It will remove the InsynContact from the Identity.
	 * 
	 * @param nonInsynContact
	 *            the instance of NonInsynContact.
	 */
	public void removeNonInsynContact(INonCollaberContact nonInsynContact);

	/**
	 * Retrieves the NonInSynContact available from particular Identity.
	 * 
	 * @return NonInSyncontacts
	 */
	public INonCollaberContact[] getNonCollaberContacts();

	/**
	 * It returns the IMessageHistoryManager.
	 * 
	 * @return {@link IMessageHistoryManager}
	 */
	public IMessageHistoryManager getMessageHistoryManager();

	/**
	 * It returns the invitation specified of specified invitation Id.
	 * 
	 * @param invitationId
	 *            identifier of original invitation.
	 * 
	 * @return for the specified invitation id if exist, otherwise
	 *         <code>null</code>.
	 */
	public ISpaceInvitationMessage getInvitation(String invitationId);

	/**
	 * It created the new service instance for specified {@link IServiceDescriptor}, before create the service
	 * The corresponding service for descripetor must be found.
	 * 
	 * @param descriptor
	 *            <code>service descriptor</code> to launch it.
	 * @return <code>IService</code>if service exists and available. it not
	 *         found throws an exception
	 */
	IService createService(IServiceDescriptor descriptor);

	/**
	 * It returns all the available service in the selected Identity 
	 * @return service instance
	 */
	public IService[] getServices();

	/**
	 * It specifies the ISpace for this ID.
	 * @param Id it specifies hash name for Identity space
	 * @return {@link ISpace} otherWise <code>null</code>
	 */
	public ISpace getSpace(String Id);

	/**
	 * It returns the contact associated within particular System.
	 * @return {@link IContact} of current system.
	 */
	public IContact getContact();

	/**
	 * It adds the network listener for Identity.
	 * 
	 * @param listener
	 *            <code>INetworkListener</code>to added the network listener.
	 */
	public void addNetworkListener(INetworkListener listener);

	/**
	 * It removes the network listener added to the ISpace.
	 * 
	 * @param listener
	 *            {@link INetworkListener} to remove the network listener.
	 */
	public void removeNetworkListener(INetworkListener listener);

	/**
	 * It returns the status of the relay disconnected
	 * @return <code>true</code> if all the relays are disconnected.
	 */
	public boolean getRelayStatus();
	
	/**
	 * It returns the QuickManager for sending data to particular IMember or IContact.
	 * @return {@link IQuickManager}
	 */
	
	public IQuickManager getQuickManager();
	
	/**
	 * Per-identity data storage, separate from the system-wide store returned by
	 * ICollaber.getDataStore.
	 */
	public IDataStorage getDataStorage();

	/**
	 * Sets the monitor notified about relay status changes.
	 * 
	 * @param relayStatusMonitor
	 */
	public void setRelayStatusMonitor(IRelayStatusMonitor relayStatusMonitor);

	/**
	 * @param space
	 * @return the reloaded space
	 */
	public ISpace reloadSpace(ISpace space);

}
