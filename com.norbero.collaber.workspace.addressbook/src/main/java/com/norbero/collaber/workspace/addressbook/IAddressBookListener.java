package com.norbero.collaber.workspace.addressbook;

import com.norbero.collaber.core.IContact;

/**
 * Receives the changes to the addresses of an address book; contact is the one who made the
 * change.
 */
public interface IAddressBookListener {

	void addressAdded(IAddress address, IContact contact);

	void addressDeleted(IAddress address, IContact contact);

	void addressModified(IAddress address, String property, IContact contact);

	/**
	 * type is the property given to notifyModification, such as "addresses".
	 */
	void toolModified(IAddressBookTool tool, String type);
}
