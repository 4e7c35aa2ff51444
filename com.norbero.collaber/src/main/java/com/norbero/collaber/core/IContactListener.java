package com.norbero.collaber.core;

/**
 * Used to Listen {@link IContact} other contact's properties.
 */
public interface IContactListener {
	/**
	 * It's called whenever a new contact is added in a contact list of this
	 * identity.
	 */
	public void contactAdded(IContact contact);

	/**
	 * It's called whenever a contact is removed from contact list of this
	 * identity.
	 */
	public void contactRemoved(IContact contact);

	/**
	 * It's called whenever the status of this contact is changed. The status
	 * include current status of this contact and his available relays.
	 */
	public void contactStatusChanged(IContact contact);

	/**
	 * It's called whenever properties of this contact are changed. The
	 * properties include this contact's Name, ID, EmailAddress,
	 * FingerPrintKey,PublicSigningKey etc.
	 */
	public void contactPropertiesChanged(IContact contact);
}
