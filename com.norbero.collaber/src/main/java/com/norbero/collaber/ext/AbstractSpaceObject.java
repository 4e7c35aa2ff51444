/*
 * Holds the shared state common to every object in a space: creator and modifier stamps,
 * permissions, comments, tags, and lists of members and roles it is hidden from. All of it is
 * persisted through an ISavedObject held in obj. Each local change checks a named permission
 * against the identity member, records a Command, passes it up through getParent().sendCommand,
 * writes the store and then fires listeners. processCommand applies Commands received from other
 * members through the matching process methods, which check permission against the sending member
 * instead. load or save must run before any mutator, because they are what assign obj.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IComment;
import com.norbero.collaber.core.ICommentListener;
import com.norbero.collaber.core.ICommentable;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IModifiableObject;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ITagListener;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractSpaceObject extends PlatformObject implements
		ISpaceObject, IDataObject, ICreatedObject, IHideableObject,
		IReadable, IModifiableObject, ICommentable, ITagableObject {

	/**
	 * Local-only flag stored under ISHIDDENFROMME; hideFromMe changes it without sending any
	 * Command.
	 */
	private boolean isHiddenFromMe;

	/**
	 * Command codes 1 to 8 are handled by the switches in getCommand and processCommand; any other
	 * code is left to the subclass through getCommandData or a false return.
	 */
	private static final int TAGS_CHANGED = 8;

	private static final String TAGS = "tags";

	/**
	 * In-memory mirror of the stored COMMENTS list; a comment's position here is what
	 * COMMENT_ADDED commands refer to.
	 */
	private ArrayList<Comment> commentsList;

	/**
	 * Null until set by the metadata constructor, load or setTags.
	 */
	private String[] tags;

	private static final String COMMENTS = "comments";

	public static final String CREATED_DATE = "createdDate";

	public static final String CREATEDBY = "createdby";

	public static final String HIDDENFROM_MEMBERS = "hiddenfrommembers";

	public static final String HIDDENFROM_ROLES = "hiddenfromroles";

	public static final String ISREAD = "isRead";

	public static final String MODIFIED_DATE = "modifiedDate";

	public static final String MODIFIEDBY = "modifiedby";
	
	public static final String PERMISSIONS="permissions";

	private static final String ISHIDDENFROMME = "hiddenfromme";

	private static final int COMMENT_ADDED = 1;

	private static final int COMMENTS_CLEARED = 2;

	private static final int HIDDEN_FROM_MEMBER = 3;

	private static final int HIDDEN_FROM_ROLES = 4;

	private static final int PERMISSION_DATA = 5;

	private static final int UNHIDDEN_FROM_MEMBER = 6;

	private static final int UNHIDDEN_FROM_ROLES = 7;

	/**
	 * Both listener lists are created on first registration, so the fire methods must allow them
	 * to be null.
	 */
	private ListenerList commentListeners;

	private ListenerList tagListeners;

	protected Date createdDate;

	protected IContact creator;

	protected boolean isHidden;

	protected boolean isRead;

	protected Date lastModifiedDate;

	protected IContact lastModifier;

	/**
	 * Store handle assigned by load or save; methods that write state dereference it without a
	 * null check.
	 */
	protected ISavedObject obj;

	/**
	 * Created only when inheritPermissionsFrom returns null; otherwise permissions come from the
	 * object that method returns.
	 */
	private ArrayList<IPermission> permissionList;

	private ISpace space;

	private Logger LOG = Logger.getLogger(AbstractSpaceObject.class);

	/**
	 * Pending values from the metadata constructor, written to the store by the next save and then
	 * cleared.
	 */
	private String hiddenMembers = null;

	private String hiddenRoles = null;
	
	public AbstractSpaceObject(ISpace space, boolean isNew) {
		this.space = space;
		if (inheritPermissionsFrom() == null) {
			permissionList = new ArrayList<IPermission>();
		}
		commentsList = new ArrayList<Comment>();
		// A new object stamps the identity contact as both creator and last modifier and starts
		// out read; a loaded object leaves these for load to fill.
		if (isNew) {
			creator = space.getIdentityContact();
			lastModifier = creator;
			createdDate = new Date(System.currentTimeMillis());
			lastModifiedDate = new Date(System.currentTimeMillis());
			isRead = true;
		}
	}

	public AbstractSpaceObject(ISpace space, AbstractSpaceObjectMetadata data) {
		this.space = space;
		if (inheritPermissionsFrom() == null) {
			permissionList = new ArrayList<IPermission>();
		}
		commentsList = new ArrayList<Comment>();

		// Each permission is rebuilt from its metadata and bound to this object as its owner.
		for (PermissionMetaData pmd : data.permissionMetaData) {
			Permission permission = new Permission(this, pmd,
					(ICollaberSpace) space);
			permissionList.add(permission);
		}

		this.creator = space.getIdentity().getContact(data.creatorID);
		this.createdDate = data.createdDate;
		this.lastModifier = space.getIdentity().getContact(data.lastModifierID);
		this.lastModifiedDate = data.lastModifiedDate;
		this.tags = data.tags;

		for (CommentInfo info : data.commentInfoList) {
			Comment comment = new Comment(space, this, info);
			this.commentsList.add(comment);
		}

		this.hiddenMembers = data.hiddenFromMembers;
		this.hiddenRoles = data.hiddenFromRoles;

	}

	public IComment addComment(IContact con, String comment) {
		// Returns null without changing anything when the identity member lacks the permission.
		if (getPermission("PERMISSION_ADD_COMMENTS").check(
				getIdentityMember())) {
			Comment com1 = new Comment(this, con, comment);
			commentsList.add(com1);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					COMMENT_ADDED, String.valueOf(commentsList.size()), null);
			cmd.next = new CommentInfo(com1);
			obj.saveCommand(cmd);
			// The command is saved and sent up the parent chain before the comment is added to the
			// stored list, all inside one transaction; listeners run only after the commit.
			getParent().sendCommand(cmd, this);
			obj.addToList(COMMENTS, com1);
			obj.commitTransaction();
			fireCommentAdded(com1);
			return com1;
		}
		return null;
	}

	public void addCommentListener(ICommentListener listener) {
		if (commentListeners == null) {
			commentListeners = new ListenerList();
		}
		commentListeners.add(listener);
	}

	/**
	 * Removes every comment from the store and from commentsList in memory.
	 */
	public void clearComments() {
		if (getPermission("PERMISSION_CLEAR_COMMENTS").check(
				getIdentityMember())) {
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					COMMENTS_CLEARED, null, null);
			obj.saveCommand(cmd);
			// Each comment is removed from the stored list before the in-memory list is cleared,
			// because the loop needs the in-memory entries.
			for (Comment com1 : commentsList) {
				obj.removeFromList(COMMENTS, com1);
			}
			commentsList.clear();
			getParent().sendCommand(cmd, this);
			obj.commitTransaction();
			fireCommentsCleared();
		}
	}

	@Override
	public void create(IDataStructure os) {
		os.add(CREATEDBY, (short) 4, null, 1, new int[] { 40 });
		os.add(CREATED_DATE, (short) 6, null, 1, new int[0]);
		os.add(MODIFIEDBY, (short) 4, null, 1, new int[] { 40 });
		os.add(MODIFIED_DATE, (short) 6, null, 1, new int[0]);
		// The PERMISSIONS column is declared only for objects that keep their own permissions,
		// matching the same test in load and in the constructors.
		if (inheritPermissionsFrom() == null) {
			os.add(PERMISSIONS, (short) 20, null, 0, new int[0]);
		}
		os.add(ISREAD, (short) 15, null, 1, new int[0]);
		os.add(ISHIDDENFROMME, (short) 15, null, 1, new int[0]);
		os.add(HIDDENFROM_MEMBERS, (short) 18, null, 0, new int[0]);
		os.add(HIDDENFROM_ROLES, (short) 18, null, 0, new int[0]);
		os.add(COMMENTS, (short) 20, null, 0, new int[0]);
		os.add(TAGS, (short) 18, null, 0, new int[0]);
	}

	@Override
	public IDataObject createChild(String name) {
		// Factory the storage uses to build list entries while reading PERMISSIONS or COMMENTS;
		// any other name yields null.
		if (name.equals(PERMISSIONS)) {
			return new Permission(this, (ICollaberSpace) space);
		} else if (name.equals(COMMENTS)) {
			return new Comment(this);
		}
		return null;
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		// Attribute-based children are not supported at this level.
		return null;
	}

	/**
	 * notify listeners that tags got modified
	 */
	private void fireTagsModified() {
		if (tagListeners == null) {
			return;
		}
		// Listeners are called synchronously on the caller's thread, in the order given by the
		// listener list.
		for (Object obj : tagListeners.getListeners()) {
			ITagListener listener = (ITagListener) obj;
			listener.tagsModified(this);
		}
	}

	private void fireCommentAdded(Comment com1) {
		if (commentListeners == null) {
			return;
		}
		for (Object obj : commentListeners.getListeners()) {
			ICommentListener listener = (ICommentListener) obj;
			listener.commentAdded(com1);
		}
	}

	private void fireCommentsCleared() {
		if (commentListeners == null) {
			return;
		}
		for (Object obj : commentListeners.getListeners()) {
			ICommentListener listener = (ICommentListener) obj;
			listener.commentsCleared(this);
		}
	}

	
	public Command getCommand(String memberID, long version) {
		// Rebuilds the payload of a stored command so it can be resent; codes that need nothing
		// beyond arg1 return the command unchanged.
		Command cmd = obj.getCommand(memberID, version);
		if (cmd == null) {
			return null;
		}
		switch (cmd.command) {
		case COMMENT_ADDED:
			// arg1 holds the comment count recorded right after the add, so the comment sits one
			// before it. It is attached only when that index still falls inside the current list.
			int index = Integer.parseInt(cmd.arg1) - 1;
			if (index < commentsList.size()) {
				cmd.next = new CommentInfo(commentsList.get(index));
			}
			break;
		case COMMENTS_CLEARED:
			break;
		case HIDDEN_FROM_MEMBER:
			break;
		case HIDDEN_FROM_ROLES:
			break;
		case PERMISSION_DATA:
			// arg1 names the permission; its own stored command for the same member and version
			// becomes the nested payload.
			IPermission perm = getPermission(cmd.arg1);
			if (perm != null) {
				cmd.next = ((Permission) perm).getCommand(memberID, version);
			}
			break;
		case UNHIDDEN_FROM_MEMBER:
			break;
		case UNHIDDEN_FROM_ROLES:
			break;
		case TAGS_CHANGED:
			break;
		default:
			// Unknown codes belong to the subclass, which supplies their payload.
			cmd.next = getCommandData(cmd);
			break;
		}
		return cmd;
	}

	protected abstract Serializable getCommandData(Command cmd);

	public Comment[] getComments() {
		// Returns a new array, so callers cannot change the list through it.
		return commentsList.toArray(new Comment[commentsList.size()]);
	}

	public int getCommentsCount() {
		if (commentsList != null) {
			return commentsList.size();
		}
		return 0;
	}

	
	public Date getCreatedDate() {
		return createdDate;
	}

	
	public IContact getCreator() {
		return creator;
	}

	
	public IMember[] getHideFromMembers() {
		// Reads the stored string rather than the pending hiddenMembers field. For example,
		// "m1,m2" gives two entries, each resolved through space.getMember; an empty array is
		// returned when obj is unset or nothing is stored.
		if (obj != null) {
			String hiddenMembers = obj.getString(AbstractSpaceObject.HIDDENFROM_MEMBERS);
			if(hiddenMembers!=null){
				String[] str = obj.getString(AbstractSpaceObject.HIDDENFROM_MEMBERS).split(",");
				IMember[] mem = new IMember[str.length];
				for (int x = 0; x < str.length; x++) {
					mem[x] = space.getMember(str[x]);
				}
				return mem;
			}
		}
		return new IMember[] {};
	}

	
	public IRole[] getHideFromRoles() {
		// Same parsing as getHideFromMembers, with each name resolved through space.getRole.
		if (obj != null) {
			String hiddenRoles=obj.getString(AbstractSpaceObject.HIDDENFROM_ROLES);
			if(hiddenRoles!=null){
				String[] str = obj.getString(AbstractSpaceObject.HIDDENFROM_ROLES).split(",");
				IRole[] roles = new IRole[str.length];
				for (int x = 0; x < str.length; x++) {
					roles[x] = space.getRole(str[x]);
				}
				return roles;				
			}
		}
		return new IRole[] {};
	}

	
	public IMember getIdentityMember() {
		return space.getIdentityMember();
	}

	
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	
	public IContact getLastModifier() {
		return lastModifier;
	}

	
	public IMigrator getMigrator() {
		return new Migrator();
	}

	public abstract ISpaceObject getParent();

	
	public IPermission getPermission(String name) {
		// When another object is inherited from, the lookup is delegated entirely to it; otherwise
		// names are matched exactly against the object's own list. Null means no match, and
		// callers that call check directly on the result depend on the name existing.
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
		return permissionList.toArray(new IPermission[] {});
	}

	
	public int getVersion() {
		return 0;
	}

	
	public boolean hideFrom(IMember con) {
		// Returns false without recording anything when the identity member lacks the permission.
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(
				getIdentityMember())) {
			return false;
		}
		String str = obj.getString(HIDDENFROM_MEMBERS);
		// IDs are appended comma-joined: an empty value and "m1" give "m1", then "m2" gives
		// "m1,m2". The existing value is not searched first.
		if (str == null || str.length() == 0) {
			str = con.getID();
		} else {
			str = str + "," + con.getID();
		}
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				HIDDEN_FROM_MEMBER, con.getID(), null);
		obj.saveCommand(cmd);
		obj.setString(HIDDENFROM_MEMBERS, str);
		// The new list is committed and the command sent before visibility is rechecked. The
		// recheck runs only if the object is not already hidden, and the parent is told with
		// false, marking a member or role hide rather than hideFromMe.
		obj.commit();
		getParent().sendCommand(cmd, this);
		if (!isHidden) {
			checkIsHidden();
			if (isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectHidden(this, false);
				}
			}
		}
		obj.commitTransaction();
		return true;
	}

	
	public boolean hideFrom(IRole role) {
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(
				getIdentityMember())) {
			return false;
		}
		// The manager role can never be added to the hidden list; the call returns false with
		// nothing recorded.
		if (role.getName().equals("ISpace.Manager")) {
			return false;
		}
		String str = obj.getString(HIDDENFROM_ROLES);
		if (str == null || str.length() == 0) {
			str = role.getName();
		} else {
			str = str + "," + role.getName();
		}
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				HIDDEN_FROM_ROLES, role.getName(), null);
		obj.saveCommand(cmd);
		obj.setString(HIDDENFROM_ROLES, str);
		obj.commit();
		getParent().sendCommand(cmd, this);
		if (!isHidden) {
			checkIsHidden();
			if (isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectHidden(this, false);
				}
			}
		}
		obj.commitTransaction();
		return true;
	}

	// Heriarchy permission
	protected IRestrictedObject inheritPermissionsFrom() {
		// Subclasses override this to share another object's permissions. It is called from the
		// constructors, so its result there decides whether permissionList exists at all.
		return null;
	}

	
	public boolean isHidden() {
		return isHidden;
	}

	
	public boolean isRead() {
		return isRead;
	}

	
	public void load(ISavedObject obj) {
		creator = space.getIdentity().getContact(obj.getString(CREATEDBY));
		createdDate = obj.getDate(CREATED_DATE);
		lastModifier = space.getIdentity().getContact(obj.getString(MODIFIEDBY));
		lastModifiedDate = obj.getDate(MODIFIED_DATE);
		if (inheritPermissionsFrom() == null) {
			// Fills the existing permissionList and commentsList in place through createChild, so
			// both lists must already exist.
			obj.getList(PERMISSIONS, permissionList);
		}
		isRead = obj.getInt(ISREAD) != 0;
		isHiddenFromMe = obj.getInt(ISHIDDENFROMME) != 0;
		obj.getList(COMMENTS, commentsList);
		String temp = obj.getString(TAGS);
		if (temp != null) {
			// A stored tag string such as "a,b" becomes the array {"a","b"}; a missing value
			// leaves tags unchanged.
			tags = temp.split(",");
		}
		// Assigned before checkIsHidden, which reads this.obj rather than the parameter.
		this.obj = obj;
		checkIsHidden();
	}

	private void checkIsHidden() {
		// Sets isHidden when the identity member's ID is in the member list or one of its roles is
		// in the role list, and returns at the first match. Along the way it rewrites the stored
		// lists to drop entries the space no longer knows, without committing.
		String hiddenMembers = obj.getString(HIDDENFROM_MEMBERS);
		if (hiddenMembers != null) {
			String[] hidemem = hiddenMembers.split(",");
			String myid = getIdentityMember().getID();
			for (String str : hidemem) {
				if (str.equals("")) {
					continue;
				}
				if (str.equals(myid)) {
					isHidden = true;
					return;
				} else if (space.getMember(str) == null) {
					// Pruning example: with "m1,x,m2" and x unknown, the replace gives "m1,,m2",
					// which the ",," collapse turns into "m1,m2". The local variable shadows the
					// field of the same name.
					hiddenMembers = hiddenMembers.replace(str, "");
					if (hiddenMembers.startsWith(",")) {
						hiddenMembers = hiddenMembers.substring(1);
					}
					if (hiddenMembers.endsWith(",")) {
						hiddenMembers = hiddenMembers.substring(0,
								hiddenMembers.length() - 1);
					}
					hiddenMembers = hiddenMembers.replace(",,", ",");
					obj.setString(HIDDENFROM_MEMBERS, hiddenMembers);
				}
			}
		}
		if (!isHidden) {
			String hiddenRoles = obj.getString(HIDDENFROM_ROLES);
			if(hiddenRoles!=null)
			{
				String[] hiderole=hiddenRoles.split(",");		
				for (String str : hiderole) {
					if (str.equals("")) {
						continue;
					}
					for (IRole role : getIdentityMember().getRoles()) {
						if (str.equals(role.getName())) {
							isHidden = true;
							return;
						}
					}
					if (space.getRole(str) == null) {
						hiddenRoles = hiddenRoles.replace(str, "");
						if (hiddenRoles.startsWith(",")) {
							hiddenRoles = hiddenRoles.substring(1);
						}
						if (hiddenRoles.endsWith(",")) {
							hiddenRoles = hiddenRoles.substring(0,
									hiddenRoles.length() - 1);
						}
						hiddenRoles = hiddenRoles.replace(",,", ",");
						obj.setString(HIDDENFROM_ROLES, hiddenRoles);
					}
				
				}
			}
		}
		// Reached only when neither list matched, since both match paths return early.
		isHidden = false;
	}

	protected List<? extends AbstractSpaceObject> loadItems() {
		return null;
	}

	protected abstract void notifyModification(String action, IContact contact);

	
	public boolean processCommand(Command data, IMember member) {
		// A null command counts as handled. Unknown codes return false so a subclass can handle
		// them, and skip the modification stamp.
		if (data == null) {
			return true;
		}
		switch (data.command) {
		case COMMENT_ADDED:
			if (data.next != null) {
				processCommentAdded((CommentInfo) data.next, member);
			}
			break;
		case COMMENTS_CLEARED:
			processCommentsCleared(member);
			break;
		case HIDDEN_FROM_MEMBER:
			processHideFromMember(data.arg1, member);
			break;
		case HIDDEN_FROM_ROLES:
			processHideFromRole(data.arg1, member);
			break;
		case PERMISSION_DATA:
			IPermission perm = getPermission(data.arg1);
			if (perm != null) {
				((Permission) perm).processCommand((Command) data.next, member);
			}
			break;
		case UNHIDDEN_FROM_MEMBER:
			processUnHideFromMember(data.arg1, member);
			break;
		case UNHIDDEN_FROM_ROLES:
			processUnHideFromRole(data.arg1, member);
			break;
		case TAGS_CHANGED:
			processTagsChanged(data.arg1, member);
			break;
		default:
			return false;
		}
		// Runs for every code handled above, whatever the outcome of the handler's own permission
		// check; the modification is stamped with the sender and the command's date.
		updateModified(member, data.date);
		return true;
	}

	private void processTagsChanged(String str, IMember member) {
		// Permission is checked against the sending member, not the local identity; the new value
		// is then stored and committed before listeners are told.
		if (!getPermission("PERMISSION_TAG").check(member)) {
			return;
		}
		obj.setString(TAGS, str);
		obj.commit();
		tags = str.split(",");
		fireTagsModified();
		notifyModification("tags", getIdentityMember().getContact());
	}

	private void processUnHideFromRole(String role, IMember member) {
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(member)) {
			return;
		}
		// Mirrors the local rule that the manager role is never hidden.
		if (role.equals("ISpace.Manager")) {
			return;
		}
		String str = this.obj.getString(HIDDENFROM_ROLES);

		if (str == null || str.length() == 0) {
			return;
		}
		int index = str.indexOf(role);
		if (index == -1) {
			return;
		}
		// The last entry has no trailing comma, so it is cut off by position, using the length
		// of the role name. Any other entry is removed together with its following comma.
		if (index == str.length() - role.length()) {
			str = str.substring(0, index);
		} else {
			str = str.replace(role + ",", "");
		}
		this.obj.setString(HIDDENFROM_ROLES, str);
		this.obj.commit();

		// Only an object currently hidden is rechecked; the parent is told when the object becomes
		// visible.
		if (isHidden) {
			checkIsHidden();
			if (!isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectVisible(this, false);
				}
			}
		}
	}

	private void processUnHideFromMember(String id, IMember member) {
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(member)) {
			return;
		}
		String str = this.obj.getString(HIDDENFROM_MEMBERS);

		if (str == null || str.length() == 0) {
			return;
		}
		int index = str.indexOf(id);
		if (index == -1) {
			return;
		}
		// The last entry is recognised by a fixed length of 40 rather than by the length of id. An
		// ID elsewhere is removed together with its following comma.
		if (index == str.length() - 40) {
			str = str.substring(0, index);
		} else {
			str = str.replace(id + ",", "");
		}
		this.obj.setString(HIDDENFROM_MEMBERS, str);
		this.obj.commit();

		if (isHidden) {
			checkIsHidden();
			if (!isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectVisible(this, false);
				}
			}
		}
	}

	private void processCommentAdded(CommentInfo info, IMember mem) {
		if (!getPermission("PERMISSION_ADD_COMMENTS").check(mem)) {
			return;
		}
		// Unlike addComment, listeners are fired inside the transaction, before the commit.
		Comment com1 = new Comment(space, this, info);
		if (commentsList == null) {
			commentsList = new ArrayList<Comment>();
		}
		commentsList.add(com1);
		obj.startTransaction();
		obj.addToList(COMMENTS, com1);
		fireCommentAdded(com1);
		obj.commitTransaction();
	}

	private void processCommentsCleared(IMember member) {
		if (!getPermission("PERMISSION_CLEAR_COMMENTS").check(
				member)) {
			return;
		}
		// Nothing is stored and no listener fires when there is no comment list.
		if (commentsList == null) {
			return;
		}
		obj.startTransaction();
		for (Comment com1 : commentsList) {
			obj.removeFromList(COMMENTS, com1);
		}
		commentsList.clear();
		obj.commitTransaction();
		fireCommentsCleared();
	}

	/**
	 * Applies a remote hide the same way hideFrom does, but sends no command onward.
	 */
	private void processHideFromMember(String id, IMember mem) {
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(mem)) {
			return;
		}
		String str = this.obj.getString(HIDDENFROM_MEMBERS);
		if (str == null || str.length() == 0) {
			str = id;
		} else {
			str = str + "," + id;
		}
		this.obj.setString(HIDDENFROM_MEMBERS, str);
		this.obj.commit();
		if (!isHidden) {
			checkIsHidden();
			if (isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectHidden(this, false);
				}
			}
		}
	}

	private void processHideFromRole(String role, IMember member) {

		if (!getPermission("PERMISSION_HIDE_OBJECT").check(member)) {
			return;
		}
		if (role.equals("ISpace.Manager")) {
			return;
		}
		String str = this.obj.getString(HIDDENFROM_ROLES);
		if (str == null || str.length() == 0) {
			str = role;
		} else {
			str = str + "," + role;
		}
		this.obj.setString(HIDDENFROM_ROLES, str);
		this.obj.commit();
		if (!isHidden) {
			checkIsHidden();
			if (isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectHidden(this, false);
				}
			}
		}

	}

	
	public void removeCommentListener(ICommentListener listener) {
		if (commentListeners == null) {
			return;
		}
		commentListeners.remove(listener);
		// The list is dropped when it becomes empty, so the fire methods can return early.
		if (commentListeners.size() == 0) {
			commentListeners = null;
		}
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		// The pending hidden strings from the metadata constructor are written only once. Later
		// saves, such as those from updateModified, therefore leave later edits to those lists
		// alone.
		if (hiddenMembers != null) {
			obj.setString(HIDDENFROM_MEMBERS, hiddenMembers);
			hiddenMembers = null;
		}
		if (hiddenRoles != null) {
			obj.setString(HIDDENFROM_ROLES, hiddenRoles);
			hiddenRoles = null;
		}
		// creator and lastModifier must be set, either by a constructor or by load, before saving.
		obj.setString(CREATEDBY, creator.getID());
		obj.setDate(CREATED_DATE, createdDate);
		obj.setString(MODIFIEDBY, lastModifier.getID());
		obj.setDate(MODIFIED_DATE, lastModifiedDate);
		obj.setShort(ISREAD, (short) (isRead ? 1 : 0));
		obj.setShort(ISHIDDENFROMME, (short) (isHiddenFromMe ? 1 : 0));
		// Each permission is appended to the stored list on every save.
		if (permissionList != null) {
			for (IPermission permission : permissionList) {
				obj.addToList(PERMISSIONS, permission);
			}
		}
		obj.commit();
		this.obj = obj;
	}

	
	public synchronized void sendCommand(Command cmd, ISpaceObject sender) {
		// Wraps a child's command in one of this object's own. Its code 0 is replaced below, and
		// the child's version is kept. The wrapper is saved locally and then passed up, so each
		// level of the hierarchy adds one layer.
		Command command = new Command(cmd.memberID, 0, null, null);
		command.next = cmd;
		command.version = cmd.version;
		if (sender instanceof IPermission) {
			// The permission name goes in arg1 so that the receiver's processCommand can find the
			// permission through getPermission and unwrap data.next.
			command.command = PERMISSION_DATA;
			command.arg1 = ((Permission) sender).getName();
		} else {
			fillCommandData(command, sender);
		}
		obj.saveCommand(command);
		LOG.info("Saving command: " + command);
		ISpaceObject obj = getParent();
		// With no parent, this is the top object, and the command is handed to the identity to
		// deliver for the space.
		if (obj == null) {
			((ICollaberIdentity) space.getIdentity()).sendCommand((ICollaberSpace) space, command);
		} else {
			obj.sendCommand(command, this);
		}
	}

	protected abstract void fillCommandData(Command command, ISpaceObject object);

	
	public void setRead(boolean read) {
		// Unchanged values return before anything is written or notified.
		if (read == isRead) {
			return;
		}
		isRead = read;
		obj.setInt(ISREAD, read ? 1 : 0);
		obj.commit();
		// Marking read cascades to the items from loadItems; marking unread does not.
		if (isRead) {
			List<? extends IReadable> list = loadItems();
			if (list != null) {
				for (IReadable each : list) {
					each.setRead(read);
				}
			}
		}
		notifyModification("read_unread", space.getIdentityContact());
	}

	
	public boolean unhideFrom(IMember con) {
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(
				getIdentityMember())) {
			return false;
		}
		String str = obj.getString(HIDDENFROM_MEMBERS);
		// Returns false, and records nothing, when the stored list is empty or does not contain
		// the ID.
		if (str == null || str.length() == 0) {
			return false;
		}
		int index = str.indexOf(con.getID());
		if (index == -1) {
			return false;
		}
		// Same removal as processUnHideFromMember. For example, "m1,m2" without m1 leaves "m2"
		// when the IDs are 40 characters long.
		if (index == str.length() - 40) {
			str = str.substring(0, index);
		} else {
			str = str.replace(con.getID() + ",", "");
		}
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				UNHIDDEN_FROM_MEMBER, con.getID(), null);
		obj.saveCommand(cmd);
		obj.setString(HIDDENFROM_MEMBERS, str);
		obj.commit();
		getParent().sendCommand(cmd, this);
		if (isHidden) {
			checkIsHidden();
			if (!isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectVisible(this, false);
				}
			}
		}
		obj.commitTransaction();
		return true;
	}

	
	public boolean unhideFrom(IRole role) {
		if (!getPermission("PERMISSION_HIDE_OBJECT").check(
				getIdentityMember())) {
			return false;
		}
		if (role.getName().equals("ISpace.Manager")) {
			return false;
		}
		String str = obj.getString(HIDDENFROM_ROLES);
		if (str == null || str.length() == 0) {
			return false;
		}
		int index = str.indexOf(role.getName());
		if (index == -1) {
			return false;
		}
		// Removes the name and then repairs the commas. Taking r2 from "r1,r2,r3" gives "r1,,r3",
		// collapsed to "r1,r3"; taking r1 gives ",r2,r3", trimmed to "r2,r3".
		str = str.replace(role.getName(), "");
		if (str.startsWith(",")) {
			str = str.substring(1);
		}
		if (str.endsWith(",")) {
			str = str.substring(0, str.length() - 1);
		}
		str = str.replace(",,", ",");
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(),
				UNHIDDEN_FROM_ROLES, role.getName(), null);
		obj.saveCommand(cmd);
		obj.setString(HIDDENFROM_ROLES, str);
		obj.commit();
		getParent().sendCommand(cmd, this);
		if (isHidden) {
			checkIsHidden();
			if (!isHidden) {
				ISpaceObject obj = getParent();
				if (obj instanceof IHideableObjectParent) {
					((IHideableObjectParent) obj).objectVisible(this, false);
				}
			}
		}
		obj.commitTransaction();
		return true;
	}

	public void addPermission(IPermission perm) {
		// Appends only to the object's own list; inherited permissions are not affected.
		permissionList.add(perm);
	}

	public void updateModified(IMember mem, Date date) {
		this.lastModifiedDate = date;
		this.lastModifier = mem.getContact();
		// Rewrites the whole object through save, so obj must already be set.
		this.save(obj, null);
	}

	public boolean isOwner() {

		// Compares contacts by reference, so it is true only when the identity returns the same
		// contact instance.
		if (this.creator == getIdentityMember().getContact()) {
			return true;
		}
		return false;
	}

	public boolean isOwner(IMember mem) {

		if (this.creator == mem.getContact()) {
			return true;
		}
		return false;
	}

	@Override
	public ISpace getSpace() {
		return space;
	}

	@Override
	public void hideFromMe(boolean val) {
		// Local only: no command is sent. The parent is told with true, which marks the change as
		// this user's own hide and not a member or role hide.
		if (this.isHiddenFromMe != val) {
			this.isHiddenFromMe = val;
			obj.setShort(ISHIDDENFROMME, (short) (isHiddenFromMe ? 1 : 0));
			obj.commit();
			ISpaceObject obj = getParent();
			if (obj instanceof IHideableObjectParent) {
				if (isHiddenFromMe) {
					((IHideableObjectParent) obj).objectHidden(this, true);
				} else {
					((IHideableObjectParent) obj).objectVisible(this, true);
				}
			}
		}
	}

	@Override
	public boolean isHiddenFromMe() {
		return isHiddenFromMe;
	}

	/**
	 * Returns the tags for this object
	 */
	public String[] getTags() {
		// Returns the field itself, so a caller that edits the array changes the tags without any
		// command or store write.
		return tags;
	}

	/**
	 * sets the tags for this object
	 */
	public void setTags(String[] tags) {
		// Array equals compares references, so only passing the same array instance returns early.
		if (this.tags != null && this.tags.equals(tags)) {
			return;
		}
		if (!getPermission("PERMISSION_TAG").check(
				getIdentityMember())) {
			return;
		}
		this.tags = tags;
		StringBuffer sb = new StringBuffer();
		// Tags are comma-joined: {"a","b","c"} gives "a,b,c", and an empty array gives "".
		if (tags.length > 0) {
			for (int x = 0; x < tags.length - 1; x++) {
				sb.append(tags[x]);
				sb.append(',');
			}
			sb.append(tags[tags.length - 1]);
		}
		String str = sb.toString();
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), TAGS_CHANGED,
				str, null);
		obj.saveCommand(cmd);
		// The command is sent up before the store is written; listeners and notifyModification run
		// after both commits.
		getParent().sendCommand(cmd, this);
		obj.setString(TAGS, str);
		obj.commit();
		obj.commitTransaction();
		fireTagsModified();
		notifyModification(TAGS, getIdentityMember().getContact());
	}

	@Override
	public void addTagListener(ITagListener listener) {
		if (tagListeners == null) {
			tagListeners = new ListenerList();
		}
		tagListeners.add(listener);
	}

	@Override
	public void removeTagListener(ITagListener listener) {
		if (tagListeners != null) {
			// Unlike removeCommentListener, an emptied list is kept.
			tagListeners.remove(listener);
		}
	}

}
