/*
 * Models a user account that holds a name, a password, a generated id, a list of identities with
 * one default, a document store and an activation flag. It persists through ISavedObject: create
 * declares the fields, save writes them and keeps the saved object, load reads them back, and
 * createChild builds the identity and store children. setPassword, deleteIdentity and setActivated
 * write through that kept object, so save or load must run before them. Registered
 * IIdentityListener instances hear of identity additions and removals. exportToFile writes a plain
 * name-and-id header and then an encrypted body, and importFromFile reads the id and identities of
 * that body back.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IIdentityListener;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.CollaberObjectOutputStream;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.utils.Security;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.PlatformObject;

public class Account extends PlatformObject implements IAccount, IDataObject {

	private static final String IDENTITIES = "identities";
	private static final String PASSWORD = "password";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String STORE = "store";
	public static final String ISACTIVATED = "isactivated";
	private ArrayList<IIdentity> ids = new ArrayList<IIdentity>();
	private ListenerList listeners = new ListenerList();
	private IIdentity defaultIdentity;
	private String name;
	private String passwd;
	private String id;
	/**
	 * Saved object from the last save or load, null before either; setPassword, deleteIdentity and
	 * setActivated write through it.
	 */
	private ISavedObject obj;
	private DocumentStore documentStore;
	private SecretKey key;
	private boolean isActivated;
	private static Logger LOG = Logger.getLogger(Account.class);

	public Account() {
	}

	/**
	 * The id is generated before the document store is built, so the store gets this account's id;
	 * the store uses a newly created space encryption key. The first identity cannot be rejected
	 * as a duplicate because the list is still empty.
	 */
	public Account(String name, String password, String email, String relayServer) {
		this.name = name;
		this.passwd = password;
		this.id = SecureUtils.createID();
		IIdentity identity = addIdentity(name, email, relayServer);
		makeDefault(identity);
		this.documentStore = new DocumentStore(Security.createSpaceEncKey(),
				null, id);
	}

	/**
	 * Names are compared ignoring case, so "Work" is refused when "work" exists and null is
	 * returned; otherwise the identity is appended and listeners are told.
	 */
	private IIdentity addIdentity(String name, String email, String relayServer) {
		boolean check = false;

		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).getName().equalsIgnoreCase(name)) {
				check = true;
			}
		}
		if (check == false) {
			CollaberIdentity identity = new CollaberIdentity(this, name, email,
					relayServer);
			ids.add(identity);
			fireIdentityAddedEvent(identity);
			return identity;
		}
		return null;
	}

	public String getID() {
		return this.id;
	}

	public IIdentity[] getIdentities() {
		return ids.toArray(new IIdentity[] {});
	}

	/**
	 * Each listener is called in its own try block, so one that throws does not stop the rest from
	 * being notified.
	 */
	private void fireIdentityAddedEvent(IIdentity identity) {
		Object[] list = listeners.getListeners();
		for (int x = 0; x < list.length; x++) {
			try {
				IIdentityListener idetnityListener = (IIdentityListener) list[x];
				idetnityListener.identityCreated(identity);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Contacts and spaces are removed through CollaberIdentity before the identity leaves the
	 * in-memory list and the saved IDENTITIES list, and only then are listeners told; obj must
	 * already be set.
	 */
	public void deleteIdentity(IIdentity id) {
		IContact[] contacts = id.getContacts();
		for (int i = 0; i < contacts.length; i++) {
			CollaberIdentity id1 = (CollaberIdentity) id;
			id1.removeContact(contacts[i]);
		}
		ISpace[] spaces = id.getSpaces();
		for (int j = 0; j < spaces.length; j++) {
			CollaberIdentity id2 = (CollaberIdentity) id;
			id2.removeSpaceFromSystem(spaces[j]);
		}
		ids.remove(id);
		obj.removeFromList(IDENTITIES, id);
		fireIdentityRemovedEvent(id);
		id = null;
	}

	private void fireIdentityRemovedEvent(IIdentity ident) {
		Object[] list = listeners.getListeners();
		for (int x = 0; x < list.length; x++) {
			try {
				IIdentityListener idetnityListener = (IIdentityListener) list[x];
				idetnityListener.identityRemoved(ident);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The data store receives the old password from passwd before passwd is overwritten at the
	 * end; an account that was never saved only changes the field.
	 */
	public void setPassword(String newPassword) {
		if (obj != null) {
			Collaber collaber = (Collaber) CollaberPlugin.getCollaber();
			collaber.getDataStore().setPassword(passwd, newPassword);
			obj.setString(PASSWORD, newPassword);
			obj.commit();
		}
		passwd = newPassword;
	}

	@Override
	public void exportToFile(String szFile, boolean withData) {
		int header = 0;
		String filename = szFile + File.separator + name + ".acc";
		try {
			DataOutputStream file = new DataOutputStream(new FileOutputStream(
					filename));

			String str = name + '\n' + id;
			System.out.println(str);
			// Adds 4 for the int length prefix written next, so a name-and-id string of 20 bytes
			// gives a 24-byte plain header.
			header = header + str.getBytes().length + 4;
			file.writeInt(str.getBytes().length);
			file.write(str.getBytes());
			// Everything after the header is encrypted with the account password: the flag, name,
			// password, id and identity count, then each identity.
			CipherOutputStream cout = Security.createCipherOutputStream(
					passwd, file);
			CollaberObjectOutputStream exp = new CollaberObjectOutputStream(
					cout);
			exp.writeBoolean(withData);
			exp.writeObject(getName());
			exp.writeObject(getPassword());
			exp.writeObject(getID());

			exp.writeInt(getIdentities().length);
			for (IIdentity id : getIdentities()) {
				((CollaberIdentity) id).exportObject(exp, withData);
			}
			// pad the encrypted part up to a multiple of 192 bytes
			File f = new File(filename);
			// With a 24-byte header and a 524-byte file, 500 bytes count, rem is 116 and 76 zero
			// bytes follow; a rem of 0 adds a full 192.
			header = (int) (f.length() - header);
			int rem = header % 192;
			byte buff[] = new byte[192 - rem];
			exp.write(buff);

			exp.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}

	}

	/**
	 * Expects the stream to be past the flag, name and password that exportToFile writes first,
	 * and reads the id and identities; the store gets a fresh key. An IOException is logged and
	 * rethrown, a ClassNotFoundException only logged.
	 */
	public void importFromFile(ObjectInputStream oi, boolean withData)
			throws IOException {
		try {
			this.id = (String) oi.readObject();
			SecretKey key = Security.createSpaceEncKey();
			this.documentStore = new DocumentStore(key, null, this.id);
			int noOfIds = oi.readInt();

			for (int i = 0; i < noOfIds; i++) {
				IIdentity id = new CollaberIdentity(this);
				this.ids.add(id);
				((CollaberIdentity) id).importObject(oi, withData);
			}
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			throw e;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}

	}

	public void addIdentityListener(IIdentityListener listener) {
		this.listeners.add(listener);
	}

	public void removeIdentityListener(IIdentityListener listener) {
		this.listeners.remove(listener);
	}

	public String getName() {
		return this.name;
	}

	public String getPassword() {
		return passwd;
	}

	/**
	 * Without an explicit default, the first CollaberIdentity in the list is chosen and kept;
	 * returns null when none exists.
	 */
	public CollaberIdentity getDefaultIdentity() {
		if (defaultIdentity == null) {
			for (int i = 0; i < ids.size(); i++) {
				if (ids.get(i) instanceof CollaberIdentity) {
					defaultIdentity = ids.get(i);
					break;
				}
			}
		}
		return (CollaberIdentity) defaultIdentity;
	}

	public void makeDefault(IIdentity ident) {
		this.defaultIdentity = ident;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(NAME, name);
		obj.setString(PASSWORD, passwd);
		obj.setString(ID, id);
		for (IIdentity id : ids) {
			obj.addToList(IDENTITIES, id);
		}
		obj.setObject(STORE, documentStore);
		obj.setInt(ISACTIVATED, isActivated ? 1 : 0);
		obj.commit();
		this.obj = obj;
	}

	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		if (obj.isNew()) {
			return;
		}
		name = obj.getString(NAME);
		passwd = obj.getString(PASSWORD);
		id = obj.getString(ID);
		documentStore = (DocumentStore) obj.getObject(STORE);
		obj.getList(IDENTITIES, ids);
		this.isActivated = obj.getInt(ISACTIVATED) == 1 ? true : false;
	}

	public boolean isDirty() {
		return true;
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals(IDENTITIES)) {
			return new CollaberIdentity(this);
		} else if (name.equals(STORE)) {
			return new DocumentStore(null, null, this.id);
		}
		return null;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(NAME, (short) 18, null, 1);
		os.add(PASSWORD, (short) 18, null, 1);
		os.add(ID, (short) 4, null, 1, 50);
		os.add(IDENTITIES, (short) 20,
				CollaberIdentity.class.getName(), 0);
		os.add(STORE, (short) 19, null, 1, 24);
		os.add(ISACTIVATED, (short) 10, null, 1);
	}

	public DocumentStore getDocumentStore() {
		return documentStore;
	}

	public CollaberIdentity getIdentity(String identityId) {
		for (IIdentity temp : this.ids) {
			if (temp.getID().equals(identityId)) {
				return (CollaberIdentity) temp;
			}
		}
		return null;
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	public String toString() {
		return this.name;
	}

	/**
	 * Only the field changes; the saved name follows on the next save.
	 */
	public void setName(String newName) {
		this.name = newName;

	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public boolean isActivated() {
		return isActivated;
	}

	/**
	 * Both branches save through obj, so save or load must have run first; activating also logs in
	 * the default identity unless it is running, while deactivating does not log it out.
	 */
	public void setActivated(boolean activate) {
		if (activate) {
			isActivated = true;
			save(obj, null);
			if (!getDefaultIdentity().isRunning()) {
				getDefaultIdentity().login();
			}
		} else {
			isActivated = false;
			save(obj, null);
		}

	}
}
