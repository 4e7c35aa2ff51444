/*
 * Represents one member of a space: its contact, a sequence string, a message count, its roles,
 * per-member version numbers, and an encryption key and a MAC key derived from the space's private
 * DH key and the member's public DH key. A member is built from metadata, from a contact plus
 * keys, or empty and then filled by load. Local role edits check the identity member's
 * PERMISSION_CHANGE_SPACE permission, record a Command, send it through the space and save, all
 * inside a storage transaction. Commands from other members go through processCommand instead.
 * Every method that saves or reads commands needs the storage handle that load or save sets.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.MemberMetaData;
import com.norbero.collaber.internal.core.protocol.SpaceSyncRequest;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.Security;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.PlatformObject;

public class Member extends PlatformObject implements IMember, ISpaceObject,
		IDataObject {

	/**
	 * Field names used by create, save and load to address stored values.
	 */
	public static final String CONTACT_ID = "contactId";
	public static final String ENC_KEY = "encrypKey";
	public static final String MAC_KEY = "macKey";
	public static final String PUB_DH_KEY = "publicDHKeyForSpace";
	public static final String SEQ_ID = "sequence";
	public static final String MSG_COUNT = "msgCount";

	public static final String ROLE_NAME = "roles";
	/**
	 * Command codes carried in Command objects and dispatched by processCommand.
	 */
	private static final int ROLE_CHANGED = 1;
	private static final int ROLE_ADDED = 2;
	private static final int ROLE_DELETED = 3;
	public static final String VERSIONS = "version";

	private CollaberContact contact;
	private SecretKey encKey;
	private SecretKey macKey;
	/**
	 * Storage handle; stays null until load or save runs, and setRole, addRole, deleteRole,
	 * incMsgCount and getCommand all use it.
	 */
	private ISavedObject obj;
	private PublicKey publicDHKey;
	private ICollaberSpace space;
	/**
	 * Taken from metadata or from the space at construction; it is exposed through
	 * setDependency/getDependency but is not written by save.
	 */
	private String[] keyDependency;
	private String sequence;
	private long msgCount;

	private static Logger LOG = Logger.getLogger(Member.class);

	/**
	 * Last known version per member id; filled by load and updateStatus and written by save.
	 */
	private HashMap<String, Long> versionMap = new HashMap<String, Long>();
	private ArrayList<IRole> roles = new ArrayList<IRole>();

	/**
	 * Rebuilds a member from metadata: blank entries in the comma separated role string are
	 * skipped, so "admin,,editor," gives two role lookups by name.
	 */
	public Member(CollaberContact con, MemberMetaData memData,
			ICollaberSpace space) {
		this.space = space;
		this.contact = con;
		this.sequence = memData.sequence;
		this.msgCount = memData.msgCount;
		String[] result = memData.role.split(",");
		for (String each : result) {
			if (!each.trim().equals("")) {
				IRole role = space.getRole(each);
				roles.add(role);
			}
		}
		// Both keys pair the local space's private DH key with this member's public DH key, which
		// is decoded from the metadata bytes first.
		this.publicDHKey = Security.makeDHPublicKey(memData.publicDHKey);

		PrivateKey privateDHKey = space.getPrivateDHKey();
		encKey = Security.createSpaceMemberEncKey(privateDHKey, publicDHKey);
		macKey = Security.createSpaceMemberMacKey(privateDHKey, publicDHKey);
		this.keyDependency = memData.keyDependency;
		LOG.info("Msg count: " + msgCount);
	}

	/**
	 * Builds a new member with a single role; keyDependency is copied from the space's current
	 * value rather than passed in.
	 */
	public Member(IContact contact, ICollaberSpace space, PublicKey publicDHKey,
			PrivateKey privateDHKey, String sequence, IRole role) {
		this.contact = (CollaberContact) contact;
		this.space = space;
		this.sequence = sequence;
		this.publicDHKey = publicDHKey;
		encKey = Security.createSpaceMemberEncKey(privateDHKey,
				this.publicDHKey);
		macKey = Security.createSpaceMemberMacKey(privateDHKey,
				this.publicDHKey);
		keyDependency = space.getKeyDependency();
		roles.add(role);
	}

	/**
	 * Same as the single-role constructor, but null entries in the array are skipped.
	 */
	public Member(IContact contact, ICollaberSpace space, PublicKey publicDHKey,
			PrivateKey privateDHKey, String sequence, IRole[] roles) {
		this.contact = (CollaberContact) contact;
		this.space = space;
		this.sequence = sequence;
		this.publicDHKey = publicDHKey;
		encKey = Security.createSpaceMemberEncKey(privateDHKey,
				this.publicDHKey);
		macKey = Security.createSpaceMemberMacKey(privateDHKey,
				this.publicDHKey);
		keyDependency = space.getKeyDependency();
		for (IRole role : roles) {
			if (role != null) {
				this.roles.add(role);
			}
		}

	}

	/**
	 * Leaves every field except the space unset; load is expected to fill them.
	 */
	public Member(ICollaberSpace space) {
		this.space = space;
	}

	/**
	 * Declares the stored fields; the byte sizes given for the three key fields (24, 64, 2048)
	 * match the buffers load reads them into.
	 */
	@Override
	public void create(IDataStructure os) {
		os.add(CONTACT_ID, (short) 4, null, 1, new int[] { 50 });
		os.add(SEQ_ID, (short) 18, null, 1, new int[] {});
		os.add(MSG_COUNT, (short) 0, null, 1, new int[] {});
		os.add(ENC_KEY, (short) 3, null, 1, new int[] { 24 });
		os.add(MAC_KEY, (short) 3, null, 1, new int[] { 64 });
		os.add(PUB_DH_KEY, (short) 3, null, 1, new int[] { 2048 });

		os.add(ROLE_NAME, (short) 18, null, 0, new int[] {});
		os.add(VERSIONS, (short) 18, null, 1, new int[] {});
	}

	@Override
	public IContact getContact() {
		return contact;
	}

	public SecretKey getEncKey() {
		return encKey;
	}

	@Override
	public String getID() {
		// The member id is the contact id, which is also the form of the keys in versionMap.
		return getContact().getID();
	}

	public SecretKey getMacKey() {
		return macKey;
	}

	@Override
	public String getPrincipleType() {
		return "MEMBER";
	}

	public PublicKey getPublicDHKey() {
		return publicDHKey;
	}

	@Override
	public ISpace getSpace() {
		return space;
	}

	@Override
	public void load(ISavedObject obj) {
		try {
			this.obj = obj;
			String contactId = obj.getString(CONTACT_ID);
			CollaberIdentity iid = (CollaberIdentity) space.getIdentity();
			// The contact is resolved by id through the space's identity rather than stored
			// inline.
			contact = (CollaberContact) iid.getContact(contactId);

			sequence = obj.getString(SEQ_ID);
			msgCount = obj.getLong(MSG_COUNT);

			// Each key is read into a fixed-size buffer with a single read call, then wrapped as a
			// key spec named "AES192", "HmacSHA1" or decoded as a DH public key.
			byte[] b = new byte[24];
			InputStream inStream = obj.getStream(ENC_KEY);
			inStream.read(b);
			encKey = new SecretKeySpec(b, "AES192");

			b = new byte[64];
			InputStream inStream1 = obj.getStream(MAC_KEY);
			inStream1.read(b);
			macKey = new SecretKeySpec(b, "HmacSHA1");

			b = new byte[2048];
			InputStream inStreamY = obj.getStream(PUB_DH_KEY);
			inStreamY.read(b);
			publicDHKey = Security.makeDHPublicKey(b);

			// Roles are appended to the current list, using the same blank-skipping rule as the
			// metadata constructor.
			String[] result = obj.getString(ROLE_NAME).split(",");

			for (String each : result) {
				if (!each.trim().equals("")) {
					IRole role = space.getRole(each);
					roles.add(role);
				}
			}

			// Stored as comma separated "memberId#version" entries
			String temp = obj.getString(VERSIONS);
			// An empty string means no entries. "m1#5,m2#7," splits into "m1#5" and "m2#7",
			// because String.split drops trailing empty strings, giving m1 to 5 and m2 to 7.
			if (!temp.equals("")) {
				String[] list = temp.split(",");
				for (String each : list) {
					String[] temp2 = each.split("#");
					versionMap.put(temp2[0], Long.valueOf(temp2[1]));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(CONTACT_ID, contact.getID());
		obj.setString(SEQ_ID, sequence);
		obj.setLong(MSG_COUNT, msgCount);
		obj.setBytes(ENC_KEY, encKey.getEncoded());
		obj.setBytes(MAC_KEY, macKey.getEncoded());
		obj.setBytes(PUB_DH_KEY, Security.getBytes(publicDHKey));
		// Roles are joined with a trailing comma, for example "admin,editor,", which the
		// blank-skipping parse in load accepts; null roles are left out.
		StringBuffer buffer = new StringBuffer();
		for (IRole role : roles) {
			if (role != null) {
				buffer.append(role.getName());
				buffer.append(",");
			}
		}

		obj.setString(ROLE_NAME, buffer.toString());

		// Entries follow HashMap iteration order, so their order in the stored string is not
		// fixed.
		StringBuffer buff = new StringBuffer();
		Set<String> keySet = versionMap.keySet();
		for (String key : keySet) {
			buff.append(key + "#" + versionMap.get(key));
			buff.append(",");
		}
		obj.setString(VERSIONS, buff.toString());

		obj.commit();
		this.obj = obj;
	}

	@Override
	public String toString() {
		return contact.toString();
	}

	public void setDependency(String[] dependency) {
		this.keyDependency = dependency;
	}

	public String[] getDependency() {
		return keyDependency;
	}

	public String getName() {
		return contact.getAlaise();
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
	public boolean setRole(IRole newRole) {
		if (space.getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())) {

			roles.add(newRole);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					ROLE_CHANGED, newRole.getName(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			return true;
		}
		return false;
	}

	public String getSequenceID() {
		return sequence;
	}

	/**
	 * Reads a previously stored command by issuer id and version from the storage handle.
	 */
	public Command getCommand(String id, long version) {
		return obj.getCommand(id, version);
	}

	@Override
	public IMember getIdentityMember() {
		return space.getIdentityMember();
	}

	@Override
	public ISpaceObject getParent() {
		return space;
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		switch (data.command) {
		case ROLE_CHANGED:
			processRoleChanged(data, member);
			return true;
		case ROLE_ADDED:
			processRoleAdded(data, member);
			break;
		case ROLE_DELETED:
			processRoleDeleted(data, member);
			break;
		}
		return false;
	}

	/**
	 * Permission is checked for the sending member, not the local identity. The role is looked up
	 * by the name in arg1, and an unknown name is ignored. It saves without a transaction or a new
	 * command.
	 */
	private void processRoleDeleted(Command data, IMember member) {
		if (space.getPermission("PERMISSION_CHANGE_SPACE").check(member)) {
			IRole role = space.getRole(data.arg1);
			if (role != null) {
				roles.remove(role);
				save(obj, space);
			}
		}
	}

	/**
	 * Same checks as processRoleDeleted, but the resolved role is appended.
	 */
	private void processRoleAdded(Command data, IMember member) {
		if (space.getPermission("PERMISSION_CHANGE_SPACE").check(member)) {
			IRole role = space.getRole(data.arg1);
			if (role != null) {
				roles.add(role);
				save(obj, space);
			}
		}
	}

	/**
	 * Behaves like processRoleAdded: the resolved role is appended to the list.
	 */
	private void processRoleChanged(Command data, IMember member) {
		if (space.getPermission("PERMISSION_CHANGE_SPACE").check(member)) {
			IRole role = space.getRole(data.arg1);
			if (role != null) {
				roles.add(role);
				save(obj, space);
			}
		}
	}

	@Override
	public void sendCommand(Command cmd, ISpaceObject sender) {
		// No Children
	}

	public long getMsgCount() {
		return msgCount;
	}

	/**
	 * Persists right after each increment, so obj must already be set.
	 */
	public void incMsgCount() {
		msgCount++;
		save(obj, this);
		LOG.info("Msg count: "+msgCount);
	}

	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	/**
	 * Returns 0 for a member id with no recorded version.
	 */
	public long getVersionMap(String memberid) {
		Long ret = versionMap.get(memberid);
		return ret == null ? 0 : ret;
	}

	/**
	 * Overwrites entries for ids already present; the change is stored only on the next save.
	 */
	public void updateStatus(SpaceSyncRequest status) {
		versionMap.putAll(status.state);
	}

	@Override
	public boolean addRole(IRole role) {
		if (space.getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())
				&& role != null && !roles.contains(role)) {
			roles.add(role);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					ROLE_ADDED, role.getName(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteRole(IRole role) {
		if (space.getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())) {
			roles.remove(role);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					ROLE_DELETED, role.getName(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if no role of any member passes the change-permission check by name, not
	 * counting the given role on this member. For example, if this member alone holds "admin" and
	 * only "admin" passes, asking with admin gives true.
	 */
	private boolean hasLastModifyPermission(IRole role) {
		boolean isLastModifyPermissions = true;
		IPermission changePermission = space
				.getPermission("PERMISSION_CHANGE_SPACE");
		for (IMember member : space.getMembers()) {
			for (IRole each : member.getRoles()) {
				if (each == role && this == member) {
					continue;
				}
				if (changePermission.check(each.getName())) {
					isLastModifyPermissions = false;
					break;
				}
			}
		}
		return isLastModifyPermissions;
	}

	@Override
	public IRole[] getRoles() {
		// Returns a new array, so callers cannot alter the internal list through it.
		return roles.toArray(new IRole[0]);
	}

	@Override
	public int compareTo(IMember memb) {
		Member mem = (Member) memb;
		return mem.sequence.compareTo(this.sequence);
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

}
