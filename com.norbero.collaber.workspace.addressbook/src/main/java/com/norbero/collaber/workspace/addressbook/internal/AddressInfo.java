package com.norbero.collaber.workspace.addressbook.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

/**
 * Serializable copy of an address, sent with ADDRESS_ADDED and kept in the tool metadata; the
 * photo travels with it.
 */
public class AddressInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	/**
	 * Public so that CollaberAddress can read the fields directly when it rebuilds an address.
	 */
	public String id;
	public String[] properties;
	public IAttachment photo;

	public AddressInfo(CollaberAddress address) {
		super(address);
		// An address takes its permissions from the tool, so it carries none of its own.
		permissionMetaData.clear();
		this.id = address.getID();
		// getProperties hands back a clone, so later edits to the address do not reach this copy.
		this.properties = address.getProperties();
		// The attachment itself is shared, not copied.
		this.photo = address.getPhoto();
	}
}
