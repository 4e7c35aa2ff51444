package com.norbero.collaber.workspace.addressbook.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.addressbook.internal.migrator.Migrator;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One address, stored in its tool's list; it takes its permissions from the tool. Property edits
 * stay in memory until saveAddress, which stores them and sends them through the tool, wrapped as
 * ADDRESS_DATA. The photo is a document of the space's document store.
 */
public class CollaberAddress extends ExtendableSpaceObject implements IAddress,
		IDataObject {

	/**
	 * Every properties array is copied with this length, so arrays passed in need at least 27
	 * entries. It also fixes the stored columns "property0" to "property26".
	 */
	static final int PROPERTY_COUNT = 27;
	private static final String ID = "id";
	private static final String PHOTO = "photo";
	private static final String PROPERTY = "property";
	/**
	 * Command codes matched in processCommand on every member, so a code must keep its value once
	 * sent.
	 */
	private static final int ADDRESS_MODIFIED = 201;
	private static final int PHOTO_CHANGED = 202;

	private AddressBookTool tool;
	private String id;
	private String[] properties = new String[PROPERTY_COUNT];
	private IAttachment photo;

	/**
	 * Used by createChild when loading; the fields are set in load.
	 */
	public CollaberAddress(AddressBookTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	/**
	 * A new address of this member with a fresh id and a copy of the given properties.
	 */
	public CollaberAddress(AddressBookTool tool, String[] properties) {
		super(tool.getSpace(), true);
		this.tool = tool;
		this.id = SecureUtils.createID();
		// Copied, so later changes to the caller's array do not reach this address.
		System.arraycopy(properties, 0, this.properties, 0, PROPERTY_COUNT);
	}

	/**
	 * Rebuilds an address sent by a member, keeping its id so later commands match it.
	 */
	public CollaberAddress(AddressBookTool tool, AddressInfo info) {
		super(tool.getSpace(), info);
		this.tool = tool;
		this.id = info.id;
		this.photo = info.photo;
		// info.properties must hold at least PROPERTY_COUNT entries.
		System.arraycopy(info.properties, 0, properties, 0, PROPERTY_COUNT);
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getProperty(int index) {
		// An unset property reads as "", never null.
		return properties[index] == null ? "" : properties[index];
	}

	@Override
	public void setProperty(int index, String value) {
		// Only changes memory; saveAddress stores and sends it. The index runs from 0 to
		// PROPERTY_COUNT - 1.
		properties[index] = value;
	}

	String[] getProperties() {
		// A clone, so neither callers nor sent commands can change the stored array.
		return properties.clone();
	}

	@Override
	public IAttachment getPhoto() {
		return photo;
	}

	@Override
	public void setPhoto(File file) {
		changePhoto(file);
	}

	/**
	 * Gives an address not yet in the book a photo that is already a document of the space.
	 */
	void setPhotoAttachment(IAttachment photo) {
		this.photo = photo;
	}

	@Override
	public void deletePhoto() {
		changePhoto(null);
	}

	/**
	 * An address not yet in the book only keeps the photo; one in the book stores and sends it.
	 */
	private void changePhoto(File file) {
		// A stored address (obj set) needs edit permission; without it the change is dropped with
		// no error.
		if (obj != null && !tool.canEdit(this, getIdentityMember())) {
			return;
		}
		// Every new photo creates a fresh document in the space's store; a null file clears the
		// photo.
		photo = file == null ? null : tool.getSpace().getDocumentStore()
				.createDocument(file);
		if (obj != null) {
			send(PHOTO_CHANGED, photo, PROPERTY_PHOTO);
		}
	}

	@Override
	public void saveAddress() {
		// Does nothing for an address not yet stored or for a member without edit permission.
		if (obj != null && tool.canEdit(this, getIdentityMember())) {
			send(ADDRESS_MODIFIED, getProperties(), PROPERTY_CONTENT);
		}
	}

	/**
	 * Callers must check obj first. The command is saved and sent inside one transaction, and
	 * listeners are told only after the commit.
	 */
	private void send(int code, Serializable data, String property) {
		IMember me = getIdentityMember();
		obj.startTransaction();
		Command cmd = new Command(me.getID(), code, null, null);
		cmd.next = data;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		updateModified(me, cmd.date);
		obj.commitTransaction();
		notifyModification(property, me.getContact());
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The base class gets the first chance to handle the command.
		if (super.processCommand(data, mem)) {
			return true;
		}
		switch (data.command) {
		case ADDRESS_MODIFIED:
			// The sender's permission is checked again on receipt. A denied or empty command still
			// returns true, so it counts as handled.
			if (data.next != null && tool.canEdit(this, mem)) {
				System.arraycopy((String[]) data.next, 0, properties, 0,
						PROPERTY_COUNT);
				modifiedBy(mem, data, PROPERTY_CONTENT);
			}
			return true;
		case PHOTO_CHANGED:
			// A null photo in the command deletes the photo.
			if (tool.canEdit(this, mem)) {
				photo = (IAttachment) data.next;
				modifiedBy(mem, data, PROPERTY_PHOTO);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * A change received from another member is stored and marks the address unread.
	 */
	private void modifiedBy(IMember mem, Command data, String property) {
		// setRead(false) marks the address unread for this member.
		updateModified(mem, data.date);
		notifyModification(property, mem.getContact());
		setRead(false);
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case ADDRESS_MODIFIED:
			return getProperties();
		case PHOTO_CHANGED:
			return photo;
		default:
			return null;
		}
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject object) {
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Column names must match those read in load and written in save.
		os.add(ID, (short) 4, null, 1, new int[] { 50 });
		os.add(PHOTO, (short) 4, null, 0, new int[] { 50 });
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			os.add(PROPERTY + i, (short) 18, null, 0, new int[0]);
		}
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		id = obj.getString(ID);
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			properties[i] = obj.getString(PROPERTY + i);
		}
		// The photo is stored by its document ID and looked up again in the space's document
		// store.
		String photoId = obj.getString(PHOTO);
		photo = photoId == null ? null : tool.getSpace().getDocumentStore()
				.getAttachment(photoId);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, id);
		obj.setString(PHOTO, photo == null ? null : photo.getID());
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			obj.setString(PROPERTY + i, properties[i]);
		}
		// Committed only after every field has been set.
		obj.commit();
	}

	@Override
	protected void notifyModification(String property, IContact contact) {
		// Changes are reported through the tool, not by the address itself.
		tool.toolObjectModified(this, property, contact);
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		// The address has no permissions of its own; the tool's apply.
		return tool;
	}

	@Override
	public IAddressBookTool getTool() {
		return tool;
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return true;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}
}
