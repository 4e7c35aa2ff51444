package com.norbero.collaber.workspace.addressbook;

import com.norbero.collaber.workspace.ITool;

import java.io.IOException;

/**
 * Address book shared by the members of a workspace. Adding needs PERMISSION_ADD_ADDRESS; editing
 * and deleting need the OWN permission for one's own addresses and the ANY permission for the
 * others' (PERMISSION_EDIT_OWN_ADDRESS, PERMISSION_EDIT_ANY_ADDRESS, PERMISSION_DELETE_OWN_ADDRESS,
 * PERMISSION_DELETE_ANY_ADDRESS).
 */
public interface IAddressBookTool extends ITool {

	/**
	 * The add and delete-own permissions have no constants; their names appear as strings.
	 */
	String PERMISSION_EDIT_OWN_ADDRESS = "PERMISSION_EDIT_OWN_ADDRESS";

	String PERMISSION_EDIT_ANY_ADDRESS = "PERMISSION_EDIT_ANY_ADDRESS";

	String PERMISSION_DELETE_ANY_ADDRESS = "PERMISSION_DELETE_ANY_ADDRESS";

	/**
	 * @return the addresses that are not hidden from this member
	 */
	IAddress[] getAddresses();

	/**
	 * @return the address with that id, or null
	 */
	IAddress getAddress(String id);

	/**
	 * @return a new empty address created by this member; it is not in the book until addAddress
	 */
	IAddress createNewAddress();

	/**
	 * Does nothing without the add permission or when the address is already in the book.
	 */
	void addAddress(IAddress address);

	/**
	 * Does nothing without the delete permission or when the address is not in the book.
	 */
	void deleteAddress(IAddress address);

	/**
	 * Adds a copy of an address of another address book to this one.
	 */
	void copyAddress(IAddress address);

	/**
	 * Adds every address of the file; the formats are those contributed to the extension point
	 * com.norbero.collaber.workspace.addressbook.AddressEntry (vCard, *.vcf).
	 */
	void importAddressFromFile(String path) throws IOException;

	void addAddressBookToolListener(IAddressBookListener listener);

	void removeAddressBookToolListener(IAddressBookListener listener);
}
