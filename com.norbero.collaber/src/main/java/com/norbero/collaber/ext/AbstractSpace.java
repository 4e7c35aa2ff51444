/*
 * Models a shared space: its name, description, Diffie-Hellman key pair, list of space keys,
 * members, roles, permissions, suspended and deleted members, counters and a document store. State
 * is built by one of three constructors, persisted through an ISavedObject by create, load and
 * save, and kept in step with other members by exchanging Command objects. A local change records
 * a Command in the saved object, sends it through the identity, then writes storage, usually
 * inside a transaction. Incoming commands enter processCommand, which skips ones already stored,
 * counts them and dispatches by code after checking the sender's permissions. The field obj is set
 * only by load or save, so methods that write storage need one of those to have run first.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpaceMemberListener;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.internal.core.DocumentStore;
import com.norbero.collaber.internal.core.Member;
import com.norbero.collaber.internal.core.Role;
import com.norbero.collaber.internal.core.SpaceKey;
import com.norbero.collaber.internal.core.SpaceKeysList;
import com.norbero.collaber.internal.core.protocol.SpaceKeyMetaData;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.storage.ISchemaObject;
import com.norbero.collaber.storage.ISpaceVersion;
import com.norbero.collaber.storage.IVersionObjet;
import com.norbero.collaber.utils.ContactDetails;
import com.norbero.collaber.utils.IDFactory;
import com.norbero.collaber.utils.Security;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.KeyPair;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Abstract base for spaces; subclasses can override inheritPermissionsFrom, fillCommandData,
 * loadItems and markChildrenRead to share permissions, route their own command senders and react
 * when the space is marked read.
 */
public abstract class AbstractSpace extends PlatformObject implements
		ICollaberSpace, ISpaceObject, IAlertProvider, IVersionObjet,
		ISchemaObject {

	/**
	 * Field names in the saved object; create declares them, and load and save must use the same
	 * strings or stored values are not found.
	 */
	private static final String DESCRIPTION = "description";
	private static final String ID = "id";
	private static final String KEYS = "Keys";
	private static final String ROLES = "roles";
	private static final String MEMBERS = "members";
	private static final String NAME = "name";
	private static final String PAUSED = "paused";
	private static final String PRIVATE_DH_KEY = "privateDHKey";
	private static final String PUB_DH_KEY = "publicDHKey";
	private static final String SPACE_TEMPLATE_ID = "spaceTemplateId";
	private static final String SUSPENDED_MEMBERS = "suspendedMembers";
	private static final String INVITATION_COUNT = "inviteCount";
	public final static String SEQUENCE = "sequence";
	public final static String DOCUMENT_STORE = "store";

	/**
	 * Command codes carried in Command.command; processCommand, getCommand and getCommandData
	 * switch on them, so each code must stay distinct and match what other members send.
	 */
	protected static final int SPACE_DATA = 30;
	protected static final int PERMISSION_DATA = 0x01;
	protected static final int NEW_MEMBER_ADDED = 0x02;
	protected static final short SPACE_MESSAGE = 0x03;
	protected static final short TOOL_ADDED = 0x04;
	protected static final short TOOL_REMOVED = 0x05;
	protected static final short SPACE_OPENED_OR_CLOSED = 0x06;
	protected static final short SPACE_METADATA_REQUEST = 0x07;
	protected static final short SPACE_INFO_CHANGED = 0x08;
	protected static final short TOOL_DATA = 0x09;
	protected static final short SPACE_FIELDS_UPDATED = 10;
	protected static final short GROUP_UPDATES = 11;
	protected static final short SECURITY_UPDATES = 12;
	public static final short EXTENSION_DATA = Short.MAX_VALUE;
	/**
	 * Code for a command that wraps another command addressed to one member; fillCommandData sets
	 * it and processMemberData unwraps it.
	 */
	private static final int MEMBER_DATA = 0x0E;
	private static final int ROLE_ADDED = 0x0F;
	private static final int ROLE_DELETED = 0x10;
	public static final String DELETED_MEMBERS = "deletedmembers";

	protected String desc;
	/**
	 * Diffie-Hellman parameters taken from the public key by the name-based constructor and by
	 * load.
	 */
	public DHParameterSpec dhParamSpec;
	protected ICollaberIdentity identity;
	/**
	 * Persisted as 1 for paused and 0 otherwise.
	 */
	private boolean isPaused;

	/**
	 * Marks an outgoing wrapper as MEMBER_DATA with the member's id in arg1 when the sender is a
	 * Member, so the receiver's processMemberData can route it; for other senders the command code
	 * stays at the 0 that sendCommand sets.
	 */
	protected void fillCommandData(Command command, ISpaceObject sender) {
		if (sender instanceof Member) {
			command.command = MEMBER_DATA;
			command.arg1 = ((IMember) sender).getID();
		}
	}

	/**
	 * Rebuilds the payload (next) of a stored command for getCommand. NEW_MEMBER_ADDED yields
	 * fresh MemberMetaData, MEMBER_DATA asks the member for its own command at the same memberID
	 * and version, and ROLE_ADDED pairs the role named in arg1 with the role named in arg2.
	 * Returns null for other codes or when a lookup finds nothing.
	 */
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case NEW_MEMBER_ADDED:
			Member member = getMember(cmd.arg1);
			if (member != null) {
				return new MemberMetaData(member, false);
			}
			break;
		case MEMBER_DATA:
			member = getMember(cmd.arg1);
			if (member != null) {
				return member.getCommand(cmd.memberID, cmd.version);
			}
		case ROLE_ADDED:
			IRole role = getRole(cmd.arg1);
			IRole copyPermissionsFrom = getRole(cmd.arg2);
			if (role != null && copyPermissionsFrom != null) {
				return new RoleData(role, copyPermissionsFrom);
			}
		}
		return null;
	}

	/**
	 * Fires a Property Change Event when a property's value is changed.
	 * 
	 * @param propertyChanged
	 */
	public void firePropertyListeners(String propertyChanged) {
		// Reports the change through notifyModification on behalf of the local contact.
		this.notifyModification(propertyChanged, getIdentityContact());
	}

	@Override
	public long getCommandVersion() {
		// The version attached to outgoing commands is the local member's message count, so the
		// local identity must have a Member in this space.
		return getIdentityMember().getMsgCount();
	}

	@Override
	public int getVersion() {
		// Schema version reported to storage.
		return 0;
	}

	/**
	 * Space keys in the order they were added; getKey() treats the last one as the current key.
	 */
	private ArrayList<SpaceKey> keys = new ArrayList<SpaceKey>();
	private Logger LOG = Logger.getLogger(AbstractSpace.class);
	/**
	 * Current members, including the local identity's own Member.
	 */
	protected ArrayList<Member> members = new ArrayList<Member>();
	protected String name;
	protected PrivateKey privateDHKey;
	protected PublicKey publicDHKey;
	protected ListenerList spaceChatListener = new ListenerList();
	protected String spaceId;
	protected ISpaceManager spaceManager;
	protected ListenerList spacememberListener = new ListenerList();
	/**
	 * Contacts that were removed or are not yet joined; persisted as a comma-joined string of
	 * contact ids.
	 */
	private ArrayList<IContact> suspendedMembers = new ArrayList<IContact>();
	protected String templateId;
	/**
	 * Incremented once for each new incoming command in processCommand, and saved on every
	 * increment.
	 */
	private long sequence;
	private int inviteCount;
	protected ArrayList<IRole> rolesList = new ArrayList<IRole>();
	private ListenerList roleListeners = new ListenerList();
	private DocumentStore store;
	protected ArrayList<Member> deletedMembers = new ArrayList<Member>();
	private ArrayList<IPermission> permissionList = new ArrayList<IPermission>();
	/**
	 * Backing storage object, assigned in load and at the end of save; null until one of them
	 * runs.
	 */
	private ISavedObject obj;
	private IContact creator;
	private boolean isRead;
	private Date lastModifiedDate;
	private IContact lastModifier;
	private Date createdDate;
	public static final String CREATED_DATE = "createdDate";
	public static final String CREATEDBY = "createdby";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String MODIFIEDBY = "modifiedby";
	public static final String ISREAD = "isRead";
	public static final String PERMISSIONS = "permissions";

	/**
	 * Bare constructor; the fields are filled in later by load.
	 */
	public AbstractSpace(ICollaberIdentity identity, ISpaceManager manager) {
		this.identity = identity;
		this.spaceManager = manager;
		registerAlerts();
	}

	/**
	 * Builds a joining member's copy of an existing space from metadata received from it. Roles
	 * are created first, so that getRole(memberRole) can resolve the local member's role further
	 * down. The template id comes from the manager, and the DH key pair is supplied by the caller.
	 */
	public AbstractSpace(ICollaberIdentity identity, ISpaceMetaData data,
			ISpaceManager manager, KeyPair dhKeyPair, String memberRole) {

		AbstractSpaceMetaData asmd = (AbstractSpaceMetaData) data;

		this.identity = identity;
		this.desc = asmd.getDescription();
		this.name = asmd.getName();
		this.spaceId = asmd.getId();
		this.templateId = manager.getID();
		this.spaceManager = manager;
		privateDHKey = dhKeyPair.getPrivate();
		publicDHKey = dhKeyPair.getPublic();

		// process space role meta data
		ArrayList<RoleMetaData> spaceRoleMetaData = asmd
				.getSpaceRoleMetaData();
		// Each RoleMetaData becomes a Role owned by this space.
		for (RoleMetaData mm : spaceRoleMetaData) {
			Role role = new Role(mm, this);
			rolesList.add(role);
		}

		// process member meta data
		ArrayList<MemberMetaData> spaceMemberMetaData = asmd
				.getSpaceMemberMetaData();
		// Unknown contacts are created and registered as member contacts (flag true); contacts the
		// identity already knows are reused.
		for (MemberMetaData mm : spaceMemberMetaData) {
			ContactDetails ce = mm.contactDetails;
			CollaberContact con = null;
			if (identity.getContact(ce.contactId) == null) {
				con = (CollaberContact) identity.createContact(ce);
				identity.addMemberContact(con, true);
			} else {
				con = (CollaberContact) identity.getContact(ce.contactId);
			}
			Member m = new Member(con, mm, this);
			members.add(m);
		}
		// Only contacts the identity does not yet know are created (flag false) and listed as
		// suspended; a suspended contact that already exists is not added here.
		for (ContactDetails cd : asmd.suspendedMembers) {
			CollaberContact con = null;
			if (identity.getContact(cd.contactId) == null) {
				con = (CollaberContact) identity.createContact(cd);
				identity.addMemberContact(con, false);
				suspendedMembers.add(con);
			}
		}

		// Creator and last modifier are resolved by id and are null if the identity does not know
		// them.
		this.creator = identity.getContact(asmd.createdById);
		this.createdDate = asmd.createdDate;
		this.lastModifier = identity.getContact(asmd.lastModifierId);
		this.lastModifiedDate = asmd.lastModifiedDate;

		// process permissions
		for (PermissionMetaData pmd : asmd.getSpacePermissionMetaData()) {
			Permission permission = new Permission(this, pmd, this);
			permissionList.add(permission);
		}

		// set the sequence ID
		sequence = asmd.sequence;
		LOG.info("Sequence: " + sequence);
		// process keys
		SpaceKeyMetaData[] keyDatas = asmd.getKeyMetaDatas();
		// Keys are appended in metadata order, so the last entry becomes the current key.
		for (int x = 0; x < keyDatas.length; x++) {
			SpaceKey key = new SpaceKey(keyDatas[x]);
			keys.add(key);
		}

		// If the received member list lacks the local identity, a Member is created from the
		// supplied DH pair, the metadata sequence id and the named role. getRole matches either
		// the name or the display name and returns null if neither matches.
		Member identityMember = getMember(identity.getContact().getID());
		if (identityMember == null) {
			identityMember = new Member(identity.getContact(), this,
					publicDHKey, privateDHKey, data.getSequenceID(),
					getRole(memberRole));
			members.add(identityMember);
		}

		// Reuses a store already registered under this space id; otherwise it creates one with a
		// fresh encryption key.
		store = DocumentStore.get(spaceId);
		if (store == null) {
			store = new DocumentStore(Security.createSpaceEncKey(), spaceId,
					identity.getAccount().getID());
		}
		registerAlerts();
	}

	/**
	 * Creates a brand-new space locally: a fresh id, the local contact as creator and last
	 * modifier, a new DH pair, one initial space key, the default roles, the creator as a Manager
	 * member, a new document store and the default permissions. initRoles must run before the
	 * Member is built, or getRole("ISpace.Manager") would return null. The field obj stays null
	 * until save.
	 */
	public AbstractSpace(ICollaberIdentity identity, String name,
			String description, ISpaceManager manager) {
		this.identity = identity;
		this.desc = description;
		this.name = name;
		this.spaceId = IDFactory.createID();
		this.templateId = manager.getID();
		this.spaceManager = manager;
		creator = identity.getContact();
		lastModifier = creator;
		createdDate = new Date(System.currentTimeMillis());
		lastModifiedDate = new Date(System.currentTimeMillis());
		// The DH pair is derived for this space id from the identity's public signing and
		// encryption keys; the cast below requires a DH public key.
		KeyPair dhKeyPair = Security.createDHKeyPairForSpace(spaceId,
				identity.getPublicSigningKey(),
				identity.getPublicEncryptionKey(), null);
		publicDHKey = dhKeyPair.getPublic();
		privateDHKey = dhKeyPair.getPrivate();
		dhParamSpec = ((DHPublicKey) publicDHKey).getParams();

		// create the inital key for the space
		SpaceKey key = new SpaceKey(Security.createSpaceEncKey(),
				Security.createSpaceMacKey(), getIdentity().getID());
		keys.add(key);
		registerAlerts();
		CollaberContact con = (CollaberContact) identity.getContact();
		initRoles();
		Member member = new Member(con, this, publicDHKey, privateDHKey, "1",
				getRole("ISpace.Manager"));
		members.add(member);
		store = new DocumentStore(Security.createSpaceEncKey(), spaceId,
				identity.getAccount().getID());
		// Create default permissions
		initPermissions();
		isRead = true;
	}

	/**
	 * Creates the three built-in roles, each naming its parent: Participant under Manager and
	 * Guest under Participant, with no parent for Manager. load also calls this when the stored
	 * role list is empty, and deleteRole refuses these three names.
	 */
	private void initRoles() {
		IRole roleManager = new Role("ISpace.Manager",
				Messages.getString("AbstractSpace.ManagerRoleDescription"),
				Messages.getString("AbstractSpace.ManagerDisplayName"), this,
				null);
		IRole roleParticipant = new Role(
				"ISpace.Participant",
				Messages.getString("AbstractSpace.ParticipantDescription"),
				Messages.getString("AbstractSpace.ParticipantDisplayName"),
				this, "ISpace.Manager");
		IRole roleGuest = new Role("ISpace.Guest",
				Messages.getString("AbstractSpace.GuestDescription"),
				Messages.getString("AbstractSpace.GuestDisplayName"), this,
				"ISpace.Participant");
		rolesList.add(roleManager);
		rolesList.add(roleParticipant);
		rolesList.add(roleGuest);
	}

	/**
	 * Default grants: change space and delete member go to Manager only; invite goes to Manager
	 * and Participant; delete from network goes to Manager; delete from system goes to all three
	 * roles. Other methods look these names up with getPermission, which returns null for a name
	 * that is not here.
	 */
	private void initPermissions() {
		createPermission("PERMISSION_CHANGE_SPACE",
				Messages.getString("AbstractSpace.ChangeSpaceDescription"),
				Messages.getString("AbstractSpace.ChangeSpaceDisplayName"),
				new String[] { "ISpace.Manager" });
		createPermission("PERMISSION_INVITE_MEMBER",
				Messages.getString("AbstractSpace.InviteMemberDescription"),
				Messages.getString("AbstractSpace.InviteMemberDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_DELETE_MEMBER",
				Messages.getString("AbstractSpace.DeleteMemberDescription"),
				Messages.getString("AbstractSpace.DeleteMemberDisplayName"),
				new String[] { "ISpace.Manager" });
		createPermission(
				"PERMISSION_DELETE_SPACE_FROM_NETWORK",
				Messages.getString("AbstractSpace.DeleteSpaceFromNetworkDescription"),
				Messages.getString("AbstractSpace.DeleteSpaceFromNetworkDisplayName"),
				new String[] { "ISpace.Manager" });
		createPermission(
				"PERMISSION_DELETE_SPACE_FROM_SYSTEM",
				Messages.getString("AbstractSpace.DeleteSpaceFromSystemDescription"),
				Messages.getString("AbstractSpace.DeleteSpaceFromSystemDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant",
						"ISpace.Guest" });
	}

	/**
	 * Registers the permission first, then grants it to each role by name.
	 */
	private void createPermission(String permissionName, String description,
			String displayName, String[] roles) {
		Permission permission = new Permission(this, permissionName,
				description, displayName, this);
		addPermission(permission);
		for (String role : roles) {
			permission.addRoleInternal(role);
		}
	}

	/**
	 * No duplicate check; getPermission returns the first permission in the list with a matching
	 * name.
	 */
	public void addPermission(IPermission perm) {
		permissionList.add(perm);
	}

	public void addMemberListener(ISpaceMemberListener listener) {
		spacememberListener.add(listener);
	}

	/**
	 * Adds an accepted member locally and announces it; there is no permission check here. Inside
	 * one transaction it stores a NEW_MEMBER_ADDED command carrying MemberMetaData, sends it to
	 * the other members and rewrites the space state through save. Only after the commit does it
	 * notify listeners, fire the new-member alert and report a "members" change. Requires obj to
	 * be set.
	 */
	public synchronized void addSpaceMember(IMember member) {
		members.add((Member) member);
		suspendedMembers.remove(member.getContact());
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				NEW_MEMBER_ADDED, member.getID(), null);
		MemberMetaData metaData = new MemberMetaData((Member) member);
		// The metadata travels in next; receivers read it in processNewMemberAdded.
		cmd.next = metaData;
		obj.saveCommand(cmd);
		LOG.info("Saving command " + cmd);
		identity.sendCommand(this, cmd);
		save(obj,identity);
		obj.commitTransaction();
		fireAddMemberListener(member);
		CollaberPlugin
				.getCollaber()
				.getAlertManager()
				.fire(
						"com.norbero.collaber.space.newMemberAdded",
						1,
						member, this);
		this.notifyModification("members", this.getIdentityContact());
	}

	/**
	 * Declares every persisted field name for the storage schema, using the same names that load
	 * and save use.
	 */
	@Override
	public void create(IDataStructure structure) {
		structure.add("createdby", (short) 4, null, 1,
				new int[] { 40 });
		structure.add("createdDate", (short) 6, null, 1, new int[] {});
		structure.add("modifiedby", (short) 4, null, 1,
				new int[] { 40 });
		structure.add("modifiedDate", (short) 6, null, 1, new int[] {});
		// The permissions list is declared only when the space keeps its own permissions, which is
		// the same condition load uses before reading it.
		if (inheritPermissionsFrom() == null) {
			structure.add("permissions", (short) 20, null, 0,
					new int[] {});
		}
		structure.add("isRead", (short) 15, null, 1, new int[] {});

		structure.add(NAME, (short) 18, null, 1, new int[] {});
		structure.add(ID, (short) 4, null, 1, new int[] { 50 });
		structure.add(
				DESCRIPTION, (short) 18, null, 0, new int[] {});
		structure.add(SPACE_TEMPLATE_ID, (short) 4, null, 1,
				new int[] { 50 });
		structure.add(PUB_DH_KEY, (short) 3, null, 1,
				new int[] { 2048 });
		structure.add(
				PRIVATE_DH_KEY, (short) 3, null, 1,
				new int[] { 2048 });
		structure.add(MEMBERS, (short) 20, Member.class.getName(), 1,
				new int[] {});
		structure.add(DELETED_MEMBERS, (short) 20,
				Member.class.getName(), 1, new int[] {});
		structure.add(PAUSED, (short) 10, null, 1, new int[] {});
		structure.add(KEYS, (short) 20, SpaceKey.class.getName(), 1,
				new int[] {});
		structure.add(SUSPENDED_MEMBERS, (short) 18, null, 0,
				new int[] {});
		structure.add(INVITATION_COUNT, (short) 10, null, 1,
				new int[] {});
		structure.add(SEQUENCE, (short) 0, null, 1, new int[] {});
		structure.add(ROLES, (short) 20, null, 0, new int[] {});
		structure.add(DOCUMENT_STORE, (short) 19,
				DocumentStore.class.getName(), 1, new int[] {});
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals(MEMBERS)) {
			return new Member(this);
		} else if (name.equals(KEYS)) {
			return new SpaceKey();
		} else if (name.equals(ROLES)) {
			return new Role(this);
		} else if (name.equals(DOCUMENT_STORE)) {
			return new DocumentStore(spaceId, identity.getAccount().getID());
		} else if (name.equals(DELETED_MEMBERS)) {
			return new Member(this);
		} else if (name.equals("permissions")) {
			return new Permission(this, this);
		}
		return null;
	}

	/**
	 * Hook that returns null here; a subclass returning another object makes getPermission and
	 * getPermissions delegate to it, and stops the permissions list being declared or loaded.
	 */
	protected IRestrictedObject inheritPermissionsFrom() {
		return null;
	}

	/**
	 * Returns false when the local member lacks invite permission; unlike inviteContact, it does
	 * not throw.
	 */
	public synchronized boolean createInvitationFile(String filePath,
			String role, boolean requireConfirmation)
			throws InsufficientPermissionException {
		if (getPermission("PERMISSION_INVITE_MEMBER").check(
				getIdentityMember())) {
			identity.createInvitationFile(this, filePath, role,
					requireConfirmation);
			return true;
		}
		return false;
	}

	/**
	 * Requires the local member to hold delete-member permission, otherwise it throws. It moves
	 * the member from members to deletedMembers in memory and in storage, lists its contact as
	 * suspended, saves, and has the identity remove the member from the space.
	 */
	public synchronized void deleteMember(IMember member)
			throws InsufficientPermissionException {
		if (getPermission("PERMISSION_DELETE_MEMBER").check(
				getIdentityMember())) {
			members.remove(member);
			suspendedMembers.add(member.getContact());
			fireRemoveMemberListener(member);
			obj.removeFromList(MEMBERS, member);
			obj.addToList(DELETED_MEMBERS, member);
			deletedMembers.add((Member) member);
			save(obj,identity);
			CollaberContact contact = (CollaberContact) member.getContact();
			// Clears the bit with value 2 in the contact's type and keeps the other bits; for
			// example, a type of 3 becomes 1.
			contact.setType(contact.getType() & ~2);
			identity.removeMemberFromSpace(this, member);
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(
							"com.norbero.collaber.space.memberRemoved",
							1,
							member, this);
			this.notifyModification("members", this.getIdentityContact());
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * Same removal as deleteMember, but with no permission check and no
	 * identity.removeMemberFromSpace call; here listeners are told only after the save.
	 */
	public synchronized void deleteSpaceMember(IMember member) {
		members.remove(member);
		suspendedMembers.add(member.getContact());
		obj.removeFromList(MEMBERS, member);
		obj.addToList(DELETED_MEMBERS, member);
		deletedMembers.add((Member) member);
		save(obj,identity);
		CollaberContact contact = (CollaberContact) member.getContact();
		contact.setType(contact.getType() & ~2);
		fireRemoveMemberListener(member);
		CollaberPlugin
				.getCollaber()
				.getAlertManager()
				.fire(
						"com.norbero.collaber.space.memberRemoved",
						1,
						member, this);
		this.notifyModification("members", this.getIdentityContact());
	}

	/**
	 * Iterates over a snapshot of the listeners; an exception from one listener is caught so the
	 * others are still called.
	 */
	private void fireAddMemberListener(IMember member) {
		Object[] listeners = spacememberListener.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				ISpaceMemberListener object = (ISpaceMemberListener) listeners[i];
				object.memberAdded(member);
			} catch (Exception e) {
			}
		}

	}

	private void fireRemoveMemberListener(IMember member) {
		Object[] listeners = spacememberListener.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				ISpaceMemberListener object = (ISpaceMemberListener) listeners[i];
				object.memberDeleted(member);
			} catch (Exception e) {
			}
		}
	}

	public String getAlertProviderId() {
		return null;
	}

	public String getDescription() {
		return desc;
	}

	@Override
	public String getID() {
		return spaceId;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public IContact getIdentityContact() {
		return identity.getContact();
	}

	/**
	 * Finds the member whose contact id equals the identity's id; returns null when there is none.
	 */
	public Member getIdentityMember() {
		return getMember(getIdentity().getID());
	}

	public String getIdentityRole() {
		return null;
	}

	/**
	 * Current key, meaning the one added last; on an empty list get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public SpaceKey getKey() {
		return keys.get(keys.size() - 1);
	}

	/**
	 * Linear search by key id; keyid must be non-null because equals is called on it.
	 */
	public SpaceKey getKey(String keyid) {
		for (int x = 0; x < keys.size(); x++) {
			if (keyid.equals(keys.get(x).getID())) {
				return keys.get(x);
			}
		}
		return null;
	}

	/**
	 * Key ids in the order they were added, oldest first.
	 */
	public String[] getKeyDependency() {
		String[] array = new String[keys.size()];
		for (int x = 0; x < keys.size(); x++) {
			array[x] = keys.get(x).getID();
		}
		return array;
	}

	public SpaceKey[] getKeys() {
		return keys.toArray(new SpaceKey[0]);
	}

	/**
	 * Matches on contact id and returns the first hit or null; deleted members are searched
	 * separately by getDeletedMember.
	 */
	public Member getMember(String id) {
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getContact().getID().equals(id)) {
				return (members.get(i));
			}
		}
		return null;
	}

	public int getMemberCount() {
		return members.size();
	}

	public IMember[] getMembers() {
		return members.toArray(new IMember[0]);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Members serve as principals; returns null for an id that is not a member.
	 */
	public Principal getPrinciple(String prinId) {
		IMember mem = this.getMember(prinId);
		if (mem != null) {
			return mem;
		}
		return null;
	}

	public PrivateKey getPrivateDHKey() {
		return privateDHKey;
	}

	public PublicKey getPublicDHKey() {
		return publicDHKey;
	}

	public ISpaceMetaData getSpaceMetaData() {
		return new AbstractSpaceMetaData(this);
	}

	public IContact[] getSuspendedMembers() {
		return suspendedMembers
				.toArray(new IContact[suspendedMembers.size()]);
	}

	public ISpaceTemplate getTemplate() {
		return this.spaceManager;
	}

	/**
	 * When the contact is already a member, returns null without any permission check. Otherwise
	 * it requires invite permission, throwing if it is missing, and returns whatever the
	 * identity's invitation call produces.
	 */
	public synchronized String inviteContact(IContact con, String roleName,
			IMessage message) throws InsufficientPermissionException {
		boolean check = false;
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getContact().equals(con)) {
				check = true;
			}
		}
		if (!check) {
			if (getPermission("PERMISSION_INVITE_MEMBER").check(
					getIdentityMember())) {
				return identity.inviteContact(this, con, roleName, message);
			}
			throw new InsufficientPermissionException();
		}
		return null;
	}

	public boolean isMember(IContact contact) {
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getContact().equals(contact)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPaused() {
		return isPaused;
	}

	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		this.creator = identity.getContact(obj.getString("createdby"));
		this.createdDate = obj.getDate("createdDate");
		this.lastModifier = identity.getContact(obj
				.getString("modifiedby"));
		this.lastModifiedDate = obj.getDate("modifiedDate");
		if (inheritPermissionsFrom() == null) {
			obj.getList("permissions", permissionList);
		}
		// Any nonzero stored value means read.
		isRead = (obj.getInt("isRead") != 0);

		this.name = obj.getString(NAME);
		this.spaceId = obj.getString(ID);
		this.desc = obj.getString(DESCRIPTION);
		this.templateId = obj.getString(SPACE_TEMPLATE_ID);
		this.publicDHKey = Security
				.makeDHPublicKey(obj.getBytes(PUB_DH_KEY));
		this.privateDHKey = Security.makeDHPrivateKey(obj
				.getBytes(PRIVATE_DH_KEY));
		this.dhParamSpec = ((DHPublicKey) publicDHKey).getParams();
		// The stored roles are read before the check, so the defaults are created only when
		// storage held none.
		obj.getList(ROLES, rolesList);
		if (rolesList.isEmpty()) {
			initRoles();
		}

		obj.getList(MEMBERS, this.members);

		obj.getList(DELETED_MEMBERS, this.deletedMembers);

		this.isPaused = obj.getInt(PAUSED) == 1;
		obj.getList(KEYS, this.keys);

		String suspendedText = obj.getString(SUSPENDED_MEMBERS);
		String[] suspendedIds = suspendedText.split(",");
		for (int i = 0; i < suspendedIds.length; i++) {
			IContact con = identity.getContact(suspendedIds[i]);
			if (con != null) {
				suspendedMembers.add(con);
			}
		}
		this.inviteCount = obj.getInt(INVITATION_COUNT);
		this.sequence = obj.getLong(SEQUENCE);
		// Load the store
		this.store = (DocumentStore) obj.getObject(DOCUMENT_STORE);
		if (store == null) {
			store = new DocumentStore(Security.createSpaceEncKey(), spaceId,
					identity.getAccount().getID());
			obj.setObject(DOCUMENT_STORE, store);
		}
	}

	/**
	 * Reads the stream in the order saveAsArchive writes it: template id, archive flag, space id
	 * and identity id when the flag is set, name, description, a counted list of ContactDetails,
	 * then an optional member list. A stored name or description replaces the current one only
	 * when the current value is null or empty, and it is written to obj only for archives.
	 */
	public boolean loadFromArchive(CollaberObjectInputStream oin)
			throws IOException {
		// template id, then optionally space id and identity id; all skipped
		oin.readUTF();
		boolean isArchive = oin.readBoolean();
		if (isArchive) {
			oin.readUTF();
			oin.readUTF();
		}
		String oldName = oin.readUTF();
		String oldDesc = oin.readUTF();
		if (this.name == null || name.equals("")) {
			this.name = oldName;
			if (obj != null && isArchive) {
				obj.setString(NAME, name);
				obj.commit();
			}
		}
		if (this.desc == null || desc.equals("")) {
			this.desc = oldDesc;
			if (obj != null && isArchive) {
				obj.setString(DESCRIPTION, desc);
				obj.commit();
			}
		}
		this.notifyModification("info", this.getIdentityContact());

		// Every counted ContactDetails is passed to createContact.
		try {
			int count = oin.readInt();
			for (int i = 0; i < count; i++) {
				ContactDetails details = (ContactDetails) oin.readObject();
				identity.createContact(details);
			}
			if (oin.readBoolean()) {
				ArrayList<ContactDetails> spaceMemberMetaData = (ArrayList<ContactDetails>) oin
						.readObject();
				// Listed contacts other than the local member's own contact (compared by
				// reference) become suspended; unknown ones are created first and registered with
				// flag false.
				for (ContactDetails mm : spaceMemberMetaData) {
					CollaberContact con = (CollaberContact) getIdentity()
							.getContact(mm.contactId);
					if (con != getIdentityMember().getContact()) {
						if (con == null) {
							con = (CollaberContact) identity.createContact(mm);
							identity.addMemberContact(con, false);
						}
						suspendedMembers.add(con);
					}
				}
			}
		} catch (ClassNotFoundException ce) {
			// Returns false when a serialized class cannot be resolved; any contacts read before
			// that point have already been created.
			ce.printStackTrace();
			LOG.error("ClassNotFoundException", ce);
			return false;
		}
		return true;
	}

	/**
	 * Tells the identity which property changed; the names used here are "members", "info" and
	 * "read_unread".
	 */
	public void notifyModification(String property, IContact con) {
		identity.spaceModified(this, property);

	}

	/**
	 * Writes storage only when the value actually changes.
	 */
	public void pauseCommunication(boolean pause) {
		if (pause != isPaused) {
			isPaused = pause;
			obj.setInt(PAUSED, isPaused ? 1 : 0);
			obj.commit();
		}
	}

	/**
	 * Records which keys the sending member holds and adopts any key not yet known. For example, a
	 * list of k1, k2 and k3 where k1 and k2 are known appends k3 to keys and storage, and sets the
	 * member's dependency to all three ids. One commit follows the loop.
	 */
	public void processKeyDependency(SpaceKeysList list, IMember mem) {
		LOG.info("Key dependency from: " + mem);
		// Populate the key dependency
		String[] dependency = new String[list.keys.length];
		for (int x = 0; x < dependency.length; x++) {
			dependency[x] = list.keys[x].id;
			SpaceKey key = getKey(list.keys[x].id);
			if (key == null) {
				key = new SpaceKey(list.keys[x]);
				keys.add(key);
				obj.addToList("Keys", key);
			}
		}
		obj.commit();
		((Member) mem).setDependency(dependency);
	}

	/**
	 * The sender must hold invite permission. A member id that is already present returns true
	 * with no change, so a repeated delivery adds nothing. Otherwise it creates the contact if the
	 * identity lacks it, adds and stores the member, then notifies listeners and the alert
	 * manager. Returns false without permission.
	 */
	private boolean processNewMemberAdded(Command data, IMember mem) {
		if (getPermission("PERMISSION_INVITE_MEMBER").check(mem)) {
			MemberMetaData added = (MemberMetaData) data.next;
			IMember member = getMember(added.memberId);
			if (member != null) {
				return true;
			}
			IContact con = ((ICollaberIdentity) this.getIdentity())
					.getContact(added.memberId);
			if (con == null) {
				LOG.info("Contact not Found..Creating Contact");
				con = identity.createContact(added.contactDetails);
				identity.addMemberContact((CollaberContact) con, true);
				LOG.info("Contact Created: " + con);
			} else {
				LOG.info("Contact Already Exists: " + con);
			}
			member = new Member((CollaberContact) con, added, this);
			members.add((Member) member);

			obj.addToList(MEMBERS, member);
			obj.commit();
			fireAddMemberListener(member);
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(
							"com.norbero.collaber.space.newMemberAdded",
							1,
							member, this);
			this.notifyModification("members", this.getIdentityContact());
			return true;
		}
		return false;
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	public void removeMemberListener(ISpaceMemberListener listener) {
		spacememberListener.remove(listener);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		
		obj.setString("createdby", creator.getID());
		obj.setDate("createdDate", createdDate);
		obj.setString("modifiedby", lastModifier.getID());
		obj.setDate("modifiedDate", lastModifiedDate);

		obj.setShort("isRead", (short) (isRead ? 1 : 0));
		obj.setString(NAME, name);
		obj.setString(ID, spaceId);
		obj.setString(DESCRIPTION, desc);
		obj.setString(SPACE_TEMPLATE_ID, templateId);
		byte[] dhPub = Security.getBytes(publicDHKey);
		obj.setBytes(PUB_DH_KEY, dhPub);
		byte[] dhPri = Security.getBytes(privateDHKey);
		obj.setBytes(PRIVATE_DH_KEY, dhPri);

		for (IMember mem : members) {
			obj.addToList(MEMBERS, mem);
		}

		for (IRole role : rolesList) {
			obj.addToList(ROLES, role);
		}

		for (int i = 0; i < permissionList.size(); i++) {
			obj.addToList("permissions", permissionList.get(i));
		}

		for (SpaceKey key : keys) {
			obj.addToList(KEYS, key);
		}
		obj.setInt(PAUSED, isPaused ? 1 : 0);

		// Joins suspended contact ids with commas and no trailing comma: ids a, b and c give
		// "a,b,c", and an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < suspendedMembers.size(); i++) {
			sb.append(suspendedMembers.get(i).getID());
			if (i != (suspendedMembers.size() - 1)) {
				sb.append(",");
			}
		}
		obj.setString(SUSPENDED_MEMBERS, sb.toString());

		// Update the invite count
		obj.setInt(INVITATION_COUNT, inviteCount);

		// Update the sequence ID information
		obj.setLong(SEQUENCE, sequence);

		// Save document store
		obj.setObject(DOCUMENT_STORE, store);

		this.obj = obj;

	}

	/**
	 * Writes the format that loadFromArchive reads. Member contacts appear twice: once as a count
	 * followed by each ContactDetails, and then, when saveMembers is true, as a single ArrayList.
	 * writeUTF throws NullPointerException on a null name or description.
	 */
	public void saveAsArchive(ObjectOutputStream out, boolean asArchive,
			boolean saveMembers) throws IOException {
		out.writeUTF(spaceManager.getID());
		out.writeBoolean(asArchive);

		if (asArchive) {
			out.writeUTF(spaceId);
			out.writeUTF(getIdentity().getID());
		}

		out.writeUTF(name);
		out.writeUTF(desc);

		int count = members.size();
		out.writeInt(count);
		for (IMember eachMember : members) {
			out.writeObject(new ContactDetails(eachMember.getContact()));
		}

		out.writeBoolean(saveMembers);
		if (saveMembers) {
			IMember[] member = getMembers();
			ArrayList<ContactDetails> contactDatas = new ArrayList<ContactDetails>();
			for (int i = 0; i < member.length; i++) {
				ContactDetails contactData = new ContactDetails(member[i].getContact());
				contactDatas.add(contactData);
			}
			out.writeObject(contactDatas);
		}
	}

	/**
	 * Requires change-space permission. The command carries both the current name (arg1) and the
	 * new description (arg2), so receivers overwrite both fields; setName sends the same pair.
	 */
	public synchronized void setDescription(String desc)
			throws InsufficientPermissionException {
		if (getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())) {
			this.desc = desc;
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					SPACE_INFO_CHANGED, this.name, this.desc);
			obj.saveCommand(cmd);
			LOG.info("Saving command " + cmd);
			identity.sendCommand(this, cmd);
			if (obj != null) {
				obj.setString(DESCRIPTION, desc);
			}
			obj.commitTransaction();
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(
							"com.norbero.collaber.space.spaceFieldsUpdated",
							1,
							this, this);
			this.notifyModification("info", this.getIdentityContact());
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * Same flow as setDescription, with the new name in arg1; receivers apply it only if the
	 * sender holds change-space permission.
	 */
	public synchronized void setName(String newName)
			throws InsufficientPermissionException {
		if (getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())) {
			this.name = newName;
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					SPACE_INFO_CHANGED, this.name, this.desc);
			obj.saveCommand(cmd);
			LOG.info("Saving command " + cmd);
			identity.sendCommand(this, cmd);
			if (obj != null) {
				obj.setString(NAME, name);
			}
			obj.commitTransaction();
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(
							"com.norbero.collaber.space.spaceFieldsUpdated",
							1,
							this, this);
			this.notifyModification("info", this.getIdentityContact());
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * The appended key becomes the current key returned by getKey().
	 */
	public synchronized void setNewSpaceKey(SpaceKey newKey) {
		keys.add(newKey);
		obj.addToList(KEYS, newKey);
		obj.commit();
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Ignores a command whose memberID and version are already stored, returning true. Otherwise
	 * it stores the command and advances the sender's message count and the space sequence before
	 * dispatching. So a command later rejected by a permission check, or carrying a code not
	 * handled here, is still stored and counted. Returns true for PERMISSION_DATA,
	 * NEW_MEMBER_ADDED, SPACE_INFO_CHANGED, MEMBER_DATA and ROLE_ADDED.
	 */
	public boolean processCommand(Command data, IMember member) {
		// Do not process it if it is already processed
		Command prevCmd = obj.getCommand(data.memberID, data.version);
		if (prevCmd != null) {
			LOG.info("This Command is already processed " + data);
			return true;
		}

		LOG.info("Processing  Command " + data);

		// Save Command
		obj.saveCommand(data);
		LOG.info("Saving command " + data);

		((Member) member).incMsgCount();
		incSequence();

		switch (data.command) {
		case PERMISSION_DATA:
			LOG.info("Permission Data from: " + member);
			processPermissionsModified(data, member);
			return true;
		case NEW_MEMBER_ADDED:
			LOG.info("New Member Added event from: " + member);
			processNewMemberAdded(data, member);
			return true;
		case SPACE_INFO_CHANGED:
			LOG.info("Space Info Changed from: " + member);
			// The permission is checked against the sending member, not the local one.
			if (getPermission("PERMISSION_CHANGE_SPACE").check(member)) {
				this.name = data.arg1;
				this.desc = data.arg2;
				if (obj != null) {
					obj.setString(NAME, name);
					obj.setString(DESCRIPTION, desc);
				}
			}
			return true;
		case MEMBER_DATA:
			processMemberData(data, member);
			return true;
		case ROLE_ADDED:
			processRoleAdded(data, member);
			return true;
		case ROLE_DELETED:
			processRoleDeleted(data, member);
		}
		return false;
	}

	/**
	 * Applies a remote role deletion only if the role exists and the sender holds change-space
	 * permission, then saves and notifies the role listeners.
	 */
	private void processRoleDeleted(Command data, IMember member) {
		IRole role = getRole(data.arg1);
		if (role != null && getPermission("PERMISSION_CHANGE_SPACE").check(member)) {
			rolesList.remove(role);
			save(obj,identity);
			fireRoleEvent(role, null, ROLE_DELETED);
		}
	}

	/**
	 * Builds the role from the RoleData payload. The role to copy permissions from is looked up by
	 * name and may be null if it is unknown here.
	 */
	private void processRoleAdded(Command data, IMember member) {
		RoleData rd = (RoleData) data.next;
		if (rd != null && getPermission("PERMISSION_CHANGE_SPACE").check(member)) {
			Role role = new Role(rd, this);
			rolesList.add(role);
			save(obj,identity);
			IRole copyPermissionsFrom = getRole(rd.copyPermissionsFrom);
			fireRoleEvent(role, copyPermissionsFrom, ROLE_ADDED);
		}
	}

	/**
	 * Unwraps a MEMBER_DATA command and hands the inner command to the member named in arg1,
	 * together with the sending member.
	 */
	private void processMemberData(Command data, IMember member) {
		String memberID = data.arg1;
		Member mem = getMember(memberID);
		mem.processCommand((Command) data.next, member);
	}

	/**
	 * Unwraps a PERMISSION_DATA command and hands the inner command to the permission named in
	 * arg1.
	 */
	private void processPermissionsModified(Command data, IMember member) {
		String permissionName = data.arg1;
		Permission permission = (Permission) getPermission(permissionName);
		permission.processCommand((Command) data.next, member);
	}

	@Override
	public ISpaceObject getParent() {
		return null;
	}

	/**
	 * Increments, saves, then returns the new value; starting from 0, the first call returns 1.
	 */
	public int nextInvitationCount() {
		inviteCount++;
		save(obj,this);
		return inviteCount;
	}

	public synchronized long nextSequence() {
		return sequence;
	}

	public synchronized void incSequence() {
		sequence++;
		save(obj,this);
		LOG.info("Sequence: " + sequence);
	}

	/**
	 * Requires the backing object to implement ISpaceVersion; otherwise the cast throws
	 * ClassCastException.
	 */
	public long getSpaceVersion(String memberID, long memberVersion) {
		return ((ISpaceVersion) obj).getSpaceVersion(memberID, memberVersion);
	}

	public void saveSpaceVersion(String memberID, long memberVersion,
			long spaceVersion) {
		((ISpaceVersion) obj).saveSpaceVersion(memberID, memberVersion,
				spaceVersion);
	}

	/**
	 * Checks each role in list order, first by internal name and then by display name, and returns
	 * the first match. For example, "ISpace.Manager" finds the built-in manager role by its name.
	 */
	public IRole getRole(String role) {
		for (IRole each : rolesList) {
			if (each.getName().equals(role)) {
				return each;
			} else if (each.getDisplayName().equals(role)) {
				return each;
			}
		}
		return null;
	}

	public IRole[] getRoles() {
		return rolesList.toArray(new IRole[0]);
	}

	public void deleteOldCommands(Member member) {
		long min = 0;
		for (int y = 0; y < members.size(); y++) {
			Member mem2 = members.get(y);
			min = Math.min(mem2.getVersionMap(member.getID()), min);
		}
		LOG.info("Deleting command for memberID: " + member.getID()
				+ " version: " + min + "for space: " + spaceId);
		obj.deleteCommandsBefore(member.getID(), min);
	}

	public void addRoleListener(IRoleListener listener) {
		roleListeners.add(listener);
	}

	public void removeRoleListener(IRoleListener listener) {
		roleListeners.remove(listener);
	}

	/**
	 * Calls roleAdded or roleRemoved on every listener according to type; other type values do
	 * nothing.
	 */
	private void fireRoleEvent(IRole role, IRole copyPermissionsFrom, int type) {
		Object[] objects = roleListeners.getListeners();
		for (Object obj : objects) {
			switch (type) {
			case ROLE_ADDED:
				((IRoleListener) obj).roleAdded(role, copyPermissionsFrom);
				break;
			case ROLE_DELETED:
				((IRoleListener) obj).roleRemoved(role);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Adds a role locally and announces it; there is no permission check here, but receivers check
	 * change-space permission. The command carries the role name and the name of the role to copy
	 * from, with RoleData in next. Both parent and copyPermissionsFrom must be non-null, because
	 * getName is called on each.
	 */
	public void addRole(IRole parent, IRole copyPermissionsFrom, String name,
			String description, String displayName) {
		Role role = new Role(name, description, displayName, this,
				parent.getName());
		rolesList.add(role);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), ROLE_ADDED,
				role.getName(), copyPermissionsFrom.getName());
		RoleData data = new RoleData(role, copyPermissionsFrom);
		cmd.next = data;
		obj.saveCommand(cmd);
		LOG.info("Saving command " + cmd);
		identity.sendCommand(this, cmd);

		save(obj,identity);
		obj.commitTransaction();
		fireRoleEvent(role, copyPermissionsFrom, ROLE_ADDED);
	}

	/**
	 * Silently does nothing for the three built-in roles, or when any member holds this role
	 * object (compared by reference). Otherwise it stores and sends a ROLE_DELETED command,
	 * removes the role from storage, and notifies the role listeners.
	 */
	public void deleteRole(IRole role) {
		String roleName = role.getName();
		if (roleName.equals("ISpace.Manager")
				|| roleName.equals("ISpace.Participant")
				|| roleName.equals("ISpace.Guest")) {
			return;
		}
		for (IMember member : members) {
			for (IRole each : member.getRoles()) {
				if (each == role) {
					return;
				}
			}
		}
		rolesList.remove(role);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), ROLE_DELETED,
				role.getName(), null);
		obj.saveCommand(cmd);
		LOG.info("Saving command " + cmd);
		identity.sendCommand(this, cmd);

		obj.removeFromList("roles", role);
		obj.commit();
		obj.commitTransaction();
		fireRoleEvent(role, null, ROLE_DELETED);
	}

	public IDocumentStore getDocumentStore() {
		return store;
	}

	/**
	 * 
	 * @param a
	 * @param b
	 * @return true if a>b otherwise false.
	 */
	public boolean compareContacts(IContact a, IContact b) {
		IMember mema = getMember(a.getID());
		IMember memb = getMember(b.getID());

		if (mema == null && memb == null) {
			if (a.getID().compareTo(b.getID()) > 0) {
				return true;
			} else {
				return false;
			}
		} else if (mema != null && memb != null) {
			if (mema.compareTo(memb) > 0) {
				return true;
			} else {
				return false;
			}
		} else if (mema == null && memb != null) {
			return false;
		} else if (mema != null && memb == null) {
			return true;
		}
		return false;
	}

	/**
	 * Searches only the deleted members, by contact id.
	 */
	public Member getDeletedMember(String memberID) {
		for (int i = 0; i < deletedMembers.size(); i++) {
			if (deletedMembers.get(i).getContact().getID().equals(memberID)) {
				return ((deletedMembers.get(i)));
			}
		}
		return null;
	}

	@Override
	public String[] getSupportedAlerts() {
		return null;
	}

	/**
	 * Delegates to the inherited object when there is one; otherwise it returns the first
	 * permission with a matching name, or null.
	 */
	public IPermission getPermission(String name) {
		IRestrictedObject inherit = inheritPermissionsFrom();
		if (inherit != null) {
			return inherit.getPermission(name);
		}
		for (int i = 0; i < permissionList.size(); i++) {
			IPermission permission = permissionList.get(i);
			if (permission.getName().equals(name)) {
				return permission;
			}
		}
		return null;
	}

	public IPermission[] getPermissions() {
		IRestrictedObject inherit = inheritPermissionsFrom();
		if (inherit != null) {
			return inherit.getPermissions();
		}
		return permissionList.toArray(new IPermission[0]);
	}

	@Override
	public Command getCommand(String memberID, long version) {
		Command cmd = obj.getCommand(memberID, version);
		if (cmd == null) {
			return null;
		}
		switch (cmd.command) {
		case PERMISSION_DATA:
			IPermission perm = getPermission(cmd.arg1);
			if (perm != null) {
				cmd.next = ((Permission) perm).getCommand(memberID, version);
			}
			break;
		default:
			cmd.next = getCommandData(cmd);
		}
		return cmd;
	}

	/**
	 * Records who changed the space and when, then rewrites the whole state through save.
	 */
	public void updateModified(IMember mem, Date date) {
		lastModifiedDate = date;
		lastModifier = mem.getContact();
		save(obj,null);
	}

	/**
	 * Compares contact objects by reference, not by id.
	 */
	public boolean isOwner() {
		if (creator == getIdentityMember().getContact()) {
			return true;
		}
		return false;
	}

	public boolean isOwner(IMember mem) {
		if (creator == mem.getContact()) {
			return true;
		}
		return false;
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise it stores the flag, and when the space
	 * becomes read it runs the loadItems and markChildrenRead hooks before reporting
	 * "read_unread".
	 */
	public void setRead(boolean read) {
		if (read != isRead) {
			isRead = read;
			obj.setInt("isRead", read ? 1 : 0);
			obj.commit();
			if (isRead) {
				loadItems();
				markChildrenRead();
			}
			this.notifyModification("read_unread", identity.getContact());
		}
	}

	/**
	 * Hook, empty here, that runs when the space is marked read.
	 */
	protected void loadItems() {

	}

	protected void markChildrenRead() {

	}

	@Override
	public synchronized void sendCommand(Command cmd, ISpaceObject sender) {
		Command command = new Command(cmd.memberID, 0, null, null);
		command.next = cmd;
		command.version = cmd.version;
		if (sender instanceof IPermission) {
			command.command = PERMISSION_DATA;
			command.arg1 = ((Permission) sender).getName();
		} else {
			fillCommandData(command, sender);
		}
		obj.saveCommand(command);
		LOG.info("Saving command " + command);
		identity.sendCommand(this, command);
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public IContact getLastModifier() {
		return lastModifier;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public IContact getCreator() {
		return creator;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

}
