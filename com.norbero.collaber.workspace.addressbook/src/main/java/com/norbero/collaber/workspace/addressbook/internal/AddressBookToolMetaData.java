package com.norbero.collaber.workspace.addressbook.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

/**
 * Plain copy of an address book and all its addresses, used to rebuild the tool on a member's
 * program and in workspace templates.
 */
public class AddressBookToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled only in the constructor, one entry per address, in the order getAllAddresses returns
	 * them.
	 */
	ArrayList<AddressInfo> addresses = new ArrayList<AddressInfo>();

	public AddressBookToolMetaData(AddressBookTool tool) {
		super(tool);
		// Each address is copied into an AddressInfo, so the metadata keeps no live address
		// objects.
		for (CollaberAddress address : tool.getAllAddresses()) {
			addresses.add(new AddressInfo(address));
		}
	}
}
