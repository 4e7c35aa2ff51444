/*
 * Holds an address book's addresses in memory and in the stored list "addresses", which it loads
 * lazily on first use. A local add or delete is first checked against the permissions. It is then
 * saved as a command, sent to the space and written to the list inside one transaction, and only
 * after that reported to listeners. Commands from members go through processCommand, which checks
 * the sending member's permissions before replaying them. Edits of one address travel as
 * ADDRESS_DATA commands that wrap the address's own command and are handed to that address. Every
 * event fired here ends in notifyModification, which refreshes the tool's read flag and tells the
 * space.
 */
package com.norbero.collaber.workspace.addressbook.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookListener;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.addressbook.internal.migrator.Migrator;
import com.norbero.collaber.workspace.ext.AbstractTool;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

/**
 * Address book tool: keeps its addresses in the stored list "addresses", saves and sends local
 * adds and deletes as commands, and replays the members' commands after checking the sending
 * member's permissions. Commands of one address travel wrapped as ADDRESS_DATA.
 */
public class AddressBookTool extends AbstractTool implements IAddressBookTool,
		IHideableObjectParent {

	/**
	 * Name of the stored child list. PROPERTY_ADDRESSES has the same text but is the property name
	 * given to notifyModification.
	 */
	private static final String ADDRESSES = "addresses";
	private static final String PROPERTY_ADDRESSES = "addresses";
	/**
	 * Command codes of this tool. A code that is neither one of these nor handled by the
	 * superclass makes processCommand return false.
	 */
	private static final short ADDRESS_ADDED = 201;
	private static final short ADDRESS_DELETED = 202;
	private static final short ADDRESS_DATA = 203;

	/**
	 * The in-memory addresses, including hidden ones; getAddresses filters them for callers.
	 */
	private ArrayList<CollaberAddress> addresses = new ArrayList<CollaberAddress>();
	private ListenerList listeners = new ListenerList();
	/**
	 * Set once the list has been read from storage or rebuilt from metadata.
	 */
	private boolean isLoaded = false;
	/**
	 * When true, addresses hidden only from this member stay in getAddresses and in the listeners'
	 * view.
	 */
	private boolean showHiddenObjects;

	/**
	 * Constructor for a new tool, and the only constructor here that creates the permissions.
	 */
	public AddressBookTool(String name, String desc, ICollaberWorkSpace space,
			AddressBookToolManager manager) {
		super(space, manager, name, desc);
		initPermissions();
	}

	/**
	 * Rebuilds the addresses from the metadata and marks the list loaded, so loadItems will not
	 * read storage on top of them.
	 */
	public AddressBookTool(IToolMetaData metaData, ICollaberWorkSpace space,
			AddressBookToolManager manager) {
		super(space, manager, metaData);
		for (AddressInfo info : ((AddressBookToolMetaData) metaData).addresses) {
			addresses.add(new CollaberAddress(this, info));
		}
		isLoaded = true;
	}

	public AddressBookTool(ICollaberWorkSpace space,
			AddressBookToolManager manager) {
		super(space, manager);
	}

	/**
	 * Add, edit-own and delete-own go to managers and participants, while the two ANY permissions
	 * go to managers only. A participant can therefore change their own addresses but not another
	 * member's.
	 */
	private void initPermissions() {
		String[] all = { "ISpace.Manager", "ISpace.Participant" };
		String[] managers = { "ISpace.Manager" };
		createPermission("PERMISSION_ADD_ADDRESS",
				Messages.getString("AddressBookTool.AddAddressDescription"),
				Messages.getString("AddressBookTool.AddAddressDisplayName"), all);
		createPermission(PERMISSION_EDIT_OWN_ADDRESS,
				Messages.getString("AddressBookTool.EditOwnAddressDescription"),
				Messages.getString("AddressBookTool.EditOwnAddressDisplayName"), all);
		createPermission(PERMISSION_EDIT_ANY_ADDRESS,
				Messages.getString("AddressBookTool.EditAnyAddressDescription"),
				Messages.getString("AddressBookTool.EditAnyAddressDisplayName"),
				managers);
		createPermission("PERMISSION_DELETE_OWN_ADDRESS",
				Messages.getString("AddressBookTool.DeleteOwnAddressDescription"),
				Messages.getString("AddressBookTool.DeleteOwnAddressDisplayName"),
				all);
		createPermission(PERMISSION_DELETE_ANY_ADDRESS,
				Messages.getString("AddressBookTool.DeleteAnyAddressDescription"),
				Messages.getString("AddressBookTool.DeleteAnyAddressDisplayName"),
				managers);
	}

	/**
	 * The creator of an address needs the OWN permission, every other member the ANY permission.
	 */
	boolean canEdit(IAddress address, IMember member) {
		return check(address, member, PERMISSION_EDIT_OWN_ADDRESS,
				PERMISSION_EDIT_ANY_ADDRESS);
	}

	private boolean canDelete(IAddress address, IMember member) {
		return check(address, member, "PERMISSION_DELETE_OWN_ADDRESS",
				PERMISSION_DELETE_ANY_ADDRESS);
	}

	/**
	 * Picks the OWN or the ANY permission by comparing the address's creator with the member's
	 * contact, then checks the member against it. For example, a participant deleting a manager's
	 * address needs PERMISSION_DELETE_ANY_ADDRESS, which only managers have, so the check fails.
	 */
	private boolean check(IAddress address, IMember member, String own,
			String any) {
		return getPermission(
				address.getCreator().equals(member.getContact()) ? own : any)
				.check(member);
	}

	/**
	 * Loads the list if needed and returns a new array, so callers can iterate while the list
	 * changes.
	 */
	CollaberAddress[] getAllAddresses() {
		loadItems();
		return addresses.toArray(new CollaberAddress[addresses.size()]);
	}

	@Override
	public IAddress[] getAddresses() {
		ArrayList<IAddress> ret = new ArrayList<IAddress>();
		for (CollaberAddress address : getAllAddresses()) {
			// An address hidden from everyone is never listed. One hidden only from this member is
			// listed just while showHiddenObjects is set.
			if (!address.isHidden()
					&& (showHiddenObjects || !address.isHiddenFromMe())) {
				ret.add(address);
			}
		}
		return ret.toArray(new IAddress[ret.size()]);
	}

	@Override
	public CollaberAddress getAddress(String id) {
		// Searches all addresses, hidden ones included, so a hidden address is still found by ID.
		// Returns null for an unknown ID.
		for (CollaberAddress address : getAllAddresses()) {
			if (address.getID().equals(id)) {
				return address;
			}
		}
		return null;
	}

	@Override
	public IAddress createNewAddress() {
		// Every property starts null, and the address is not in the book until addAddress.
		return new CollaberAddress(this,
				new String[CollaberAddress.PROPERTY_COUNT]);
	}

	@Override
	public synchronized void addAddress(IAddress address) {
		loadItems();
		// Without the permission, or when the address is already present, the add is dropped
		// silently, so adding twice sends nothing.
		if (!getPermission("PERMISSION_ADD_ADDRESS").check(getIdentityMember())
				|| addresses.contains(address)) {
			return;
		}
		addresses.add((CollaberAddress) address);
		// Saving the command, sending it and writing the list share one transaction. Listeners
		// hear of the add only after it is committed.
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), ADDRESS_ADDED,
				address.getID(), null);
		// The command carries the whole address, photo included, so members can rebuild it.
		cmd.next = new AddressInfo((CollaberAddress) address);
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		obj.addToList(ADDRESSES, address);
		obj.commit();
		obj.commitTransaction();
		fireAddressEvent(address, ADDRESS_ADDED, getIdentityMember()
				.getContact());
	}

	@Override
	public synchronized void deleteAddress(IAddress address) {
		loadItems();
		// remove returns false for an address not in the list, so deleting an unknown or already
		// deleted address does nothing.
		if (!canDelete(address, getIdentityMember())
				|| !addresses.remove(address)) {
			return;
		}
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				ADDRESS_DELETED, address.getID(), null);
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		obj.removeFromList(ADDRESSES, address);
		obj.commit();
		obj.commitTransaction();
		fireAddressEvent(address, ADDRESS_DELETED, getIdentityMember()
				.getContact());
	}

	/**
	 * The copy is a new address of this member; its photo becomes a document of this space.
	 */
	@Override
	public void copyAddress(IAddress address) {
		// The permission is checked here as well as in addAddress, so no photo document is created
		// when the add would be refused.
		if (!getPermission("PERMISSION_ADD_ADDRESS").check(getIdentityMember())) {
			return;
		}
		String[] properties = new String[CollaberAddress.PROPERTY_COUNT];
		// Copies all PROPERTY_COUNT properties by index into a freshly built address, which
		// therefore does not share the source's ID.
		for (int i = 0; i < properties.length; i++) {
			properties[i] = address.getProperty(i);
		}
		CollaberAddress copy = new CollaberAddress(this, properties);
		IAttachment photo = address.getPhoto();
		if (photo != null) {
			// The photo bytes are stored again as a new document of this space, so the copy does
			// not rely on the source book's attachment.
			copy.setPhotoAttachment(space.getDocumentStore().createDocument(
					photo.getStream(), photo.getFileName()));
		}
		addAddress(copy);
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
		// Copying a book into itself would duplicate every address, so it is skipped.
		if (tool == this) {
			return;
		}
		// Only the addresses visible to this member are copied.
		for (IAddress address : ((IAddressBookTool) tool).getAddresses()) {
			copyAddress(address);
		}
	}

	@Override
	public void importAddressFromFile(String path) throws IOException {
		// Each property array read from the file becomes one new address. If the member may not
		// add, addAddress drops them all.
		for (String[] properties : VCardReader.read(path)) {
			addAddress(new CollaberAddress(this, properties));
		}
	}

	@Override
	public void addAddressBookToolListener(IAddressBookListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeAddressBookToolListener(IAddressBookListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of an added or deleted address, then the space.
	 */
	private void fireAddressEvent(IAddress address, short type,
			IContact contact) {
		// Any type other than ADDRESS_ADDED is reported as a deletion, which objectHidden and
		// setShowHiddenObjects use to take addresses out of view.
		for (Object each : listeners.getListeners()) {
			if (type == ADDRESS_ADDED) {
				((IAddressBookListener) each).addressAdded(address, contact);
			} else {
				((IAddressBookListener) each).addressDeleted(address, contact);
			}
		}
		notifyModification(PROPERTY_ADDRESSES, contact);
	}

	/**
	 * Reports an edit of one address to the listeners, then the tool-wide modification.
	 */
	void toolObjectModified(IAddress address, String property, IContact contact) {
		for (Object each : listeners.getListeners()) {
			((IAddressBookListener) each).addressModified(address, property,
					contact);
		}
		notifyModification(PROPERTY_ADDRESSES, contact);
	}

	/**
	 * The tool counts as read when every address is read.
	 */
	@Override
	public void notifyModification(String property, IContact contact) {
		for (Object each : listeners.getListeners()) {
			((IAddressBookListener) each).toolModified(this, property);
		}
		// The read flag is the AND of all address flags. One unread address makes the tool unread,
		// and an empty book counts as read.
		isRead = true;
		for (CollaberAddress each : addresses) {
			isRead &= each.isRead();
		}
		space.toolModified(property, this, contact);
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The superclass sees the command first; only what it leaves unhandled is treated here.
		if (super.processCommand(data, mem)) {
			return true;
		}
		loadItems();
		CollaberAddress address = getAddress(data.arg1);
		switch (data.command) {
		case ADDRESS_ADDED:
			// A repeated add for an ID already present, a missing payload or a sender without add
			// permission is dropped, yet true is still returned. Accepted adds are stored and
			// reported here but not sent on.
			if (data.next != null && address == null
					&& getPermission("PERMISSION_ADD_ADDRESS").check(mem)) {
				address = new CollaberAddress(this, (AddressInfo) data.next);
				addresses.add(address);
				obj.addToList(ADDRESSES, address);
				obj.commit();
				fireAddressEvent(address, ADDRESS_ADDED, mem.getContact());
			}
			return true;
		case ADDRESS_DELETED:
			// canDelete is checked for the sending member, so OWN or ANY depends on whether that
			// member created the address.
			if (address != null && canDelete(address, mem)) {
				addresses.remove(address);
				obj.removeFromList(ADDRESSES, address);
				obj.commit();
				fireAddressEvent(address, ADDRESS_DELETED, mem.getContact());
			}
			return true;
		case ADDRESS_DATA:
			// The address replays the wrapped command itself; a command for an unknown address is
			// dropped.
			if (address != null && data.next != null) {
				address.processCommand((Command) data.next, mem);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		// Rebuilds a stored command's payload: a full AddressInfo for an add, or the address's own
		// command for a data command. Deletes, and addresses no longer present, give null.
		CollaberAddress address = getAddress(cmd.arg1);
		if (address != null && cmd.command == ADDRESS_ADDED) {
			return new AddressInfo(address);
		} else if (address != null && cmd.command == ADDRESS_DATA) {
			return address.getCommand(cmd.memberID, cmd.version);
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject object) {
		// Commands raised by an address are retagged as ADDRESS_DATA with its ID, so
		// processCommand can route them back to it.
		if (object instanceof IAddress) {
			command.command = ADDRESS_DATA;
			command.arg1 = ((IAddress) object).getID();
		}
	}

	@Override
	public IToolMetaData getMetaData() {
		return new AddressBookToolMetaData(this);
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares the stored list that loadItems reads and createChild fills.
		os.add(ADDRESSES, (short) 20, CollaberAddress.class.getName(), 0,
				new int[0]);
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals(ADDRESSES)) {
			// Returns a blank address that storage then fills when it reads an entry of the list.
			return new CollaberAddress(this);
		}
		return super.createChild(name);
	}

	/**
	 * Adds every address to the stored list; addresses already in it are left as they are.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		// Writes through the obj parameter, not the field, so the addresses go to the object being
		// saved.
		super.save(obj, parentObject);
		loadItems();
		for (CollaberAddress address : addresses) {
			obj.addToList(ADDRESSES, address);
		}
		obj.commit();
	}

	@Override
	protected List<? extends AbstractSpaceObject> loadItems() {
		// Reads storage only once, and only when a stored object exists; until then the in-memory
		// list is returned as it is.
		if (!isLoaded && obj != null) {
			obj.getList(ADDRESSES, addresses);
			isLoaded = true;
		}
		return addresses;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	/**
	 * Hidden addresses leave the listeners' view, except those hidden only from this member while
	 * hidden objects are shown.
	 */
	@Override
	public void objectHidden(IHideableObject object, boolean local) {
		// With local false the address is hidden from everyone and always leaves the view. With
		// local true and hidden objects shown, nothing is fired, because getAddresses still lists
		// it.
		if (!local || !showHiddenObjects) {
			fireAddressEvent((IAddress) object, ADDRESS_DELETED,
					getIdentityMember().getContact());
		}
	}

	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		if (!local || !showHiddenObjects) {
			fireAddressEvent((IAddress) object, ADDRESS_ADDED,
					getIdentityMember().getContact());
		}
	}

	@Override
	public void setShowHiddenObjects(boolean show) {
		// An unchanged value returns early so that no events are repeated.
		if (showHiddenObjects == show) {
			return;
		}
		showHiddenObjects = show;
		for (CollaberAddress address : getAllAddresses()) {
			// Only addresses hidden from this member alone change visibility; those hidden from
			// everyone stay out either way.
			if (address.isHiddenFromMe() && !address.isHidden()) {
				fireAddressEvent(address, show ? ADDRESS_ADDED
						: ADDRESS_DELETED, getIdentityMember().getContact());
			}
		}
	}

	@Override
	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}
}
