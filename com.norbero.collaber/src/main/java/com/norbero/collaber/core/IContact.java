package com.norbero.collaber.core;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This interface represents an instance of Contact in Contact Service. Contact
 * can be found by DHT keys, which were assigned to the publisher. One contact
 * can have none, one or more DHT keys. See {@link ICollaber} for more details
 * of working with contact service.
 */
public interface IContact extends IAdaptable {

	/**
	 * The topic string for contact status Changes alerts.
	 */
	String ALERT_CONTACTSTATUSCHANGED = "com.norbero.collaber.collabercontact.statuschanged";

	/**
	 * It represents that the current contact is offline on the network.
	 */
	String OFFLINE = "Offline";

	/**
	 * It represents that the current contact is online on the network. 
	 */
	String AVAILABLE = "Available";

	/**
	 * Returns properties suffix for each defined properties. The properties are
	 * published as ISpace.PROPERTY_
	 */
	String PROPERTY_STATUS = "status";
	/**
	 * A property suffix, like PROPERTY_STATUS, that is published with the ISpace.PROPERTY_ prefix.
	 */
	String PROPERTY_DETAILS = "details";

	/**
	 * Returns unique ID of this contact instance
	 * 
	 * @return unique ID of contact
	 */
	String getID();

	/**
	 * Returns contact status string. The string is free form and it simply
	 * signals "online" / "offline" etc to the rest of application. For example
	 * chat service adds functionality to format such strings
	 * 
	 * @return contact status
	 */
	String getStatusText();

	/**
	 * Returns the date at which this contact last seen in the network.
	 * 
	 * @return the date at which this contact last seen.
	 */
	Date getLastSeenDate();

	/**
	 * Returns {@link IReadOnlyVCard} Identity attached to the Contact.
	 * 
	 * @return {@link IReadOnlyVCard}
	 */
	IReadOnlyVCard getVCard();

	/**
	 * Returns alias that can be used instead of name. It can be used when
	 * real-name is not determined (hidden)
	 * 
	 * @return	alias
	 */
	String getAlaise();

	/**
	 * Sets new alias for identity
	 * @param alias
	 */
	void setAlaise(String alias);

	/**
	 * Returns name of the user (if provided). The name format can vary.
	 */
	String getName();

	/**
	 * Return the email address of this contact. If the info about contact is
	 * not received, then the function returns null.
	 * 
	 * @return the email address as string.
	 */
	String getEmailAddress();

	/**
	 * Returns the fingerprint of public key associated with this contact only
	 * if the info about contact is received. If the info about contact is not
	 * received, then the function returns null.
	 * 
	 * @return the fingerprint of public key as String
	 */
	String getFingerPrint();

	/**
	 * Returns Public Signing key of the contact.
	 * 
	 * @return PublicKey
	 */
	PublicKey getPublicSigningKey();

	/**
	 * Returns Public Encryption key of the contact.
	 * 
	 * @return PublicKey
	 */
	PublicKey getPublicEncrypitonKey();

	/**
	 * Returns the instance of identity.
	 * 
	 * @return <code>null</code> if the current contact is remote contact .
	 *         otherelse it gives the reference of Identity.
	 */
	public IIdentity getIdentity();

	/**
	 * Saves this contact to a file.
	 * 
	 * @param fileName
	 *            the file name to save.
	 */
	public void saveToFile(String fileName) throws IOException;

	/**
	 * Specifies whether this contact is authenticated or not.
	 * 
	 * @return <code>true</code> if the contact is authenticated.
	 *         Otherwise<code>false</code>.
	 */
	public boolean isAuthenticated();

	/**
	 * It specifies whether the current contact is authenticated or not.
	 * 
	 * @param authenticate
	 *            <code>true</code> to authenticate the contact.
	 *            <code>false</code> is not authenticated.
	 */
	public void authenticate(boolean authenticate);

	/**
	 * It checks whether the specified extension is supported by the contact or
	 * not.
	 * 
	 * @param extension
	 *            the extension name to check for.
	 * @return <code>true</code> if the contact supports for specified extension
	 *         name.
	 */
	boolean haveExtention(String extension);

	/**
	 * Returns all avaliable relays names for current contact.
	 * 
	 * @return List of all avaliable relays for current contact.
	 */
	public String[] getRelays();

	/**
	 * Tests this contact against the given type code. The parameter is an int, despite its
	 * capitalised name.
	 */
	public boolean isType(int Contact);

	/**
	 * Returns this contact's type code, the same kind of value that isType compares against.
	 */
	public int getType();

}
