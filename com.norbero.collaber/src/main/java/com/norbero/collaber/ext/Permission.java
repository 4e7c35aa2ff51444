/*
 * Holds a named permission as an ordered list of role names and answers whether a role, or any of
 * a member's roles, is granted. addRole and removeRole first check the space's
 * PERMISSION_CHANGE_SPACE permission, then record a command, forward it to the parent and save.
 * processCommand applies the same commands when they come from other members. The ISavedObject
 * passed to load or save is kept and reused for later writes.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Permission is the container for collection of roles. Roles that tagged to
 * permission can be checked using the method check
 * 
 */
public class Permission extends PlatformObject implements IPermission,
		IRoleListener, ISpaceObject, IDataObject {

	/**
	 * These are the command codes in Command.command: addRole and removeRole create them and
	 * processCommand switches on them, so the values must be the same on every member.
	 */
	private static final int ROLE_ADDED = 0;
	private static final int ROLE_REMOVED = 1;
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String ROLES = "roles";
	public static final String OWNER = "owner";
	public static final String DISPLAYNAME = "displayName";

	@Override
	public String toString() {
		return this.name;
	}

	private ISpaceObject parent;
	private String name;
	private String desc;
	private ICollaberSpace space;
	private String displayName;
	/**
	 * Set by load or save. While it is null, addRole and removeRole change the list only in
	 * memory, and the role listener callbacks write nothing.
	 */
	private ISavedObject obj;

	// For Loading
	public Permission(ISpaceObject parent, ICollaberSpace collaberSpace) {
		this.parent = parent;
		this.space = collaberSpace;
		// The space must not be null. Name, description and display name stay null until load
		// fills them, so toString returns null before then.
		this.space.addRoleListener(this);
	}

	// For creating new One Programmatically
	public Permission(ISpaceObject parent, String name2, String description,
			String display, ICollaberSpace collaberSpace) {
		this.parent = parent;
		this.name = name2;
		this.desc = description;
		this.displayName = display;
		this.space = collaberSpace;
		this.space.addRoleListener(this);
	}

	// For Creating New One through UI
	public Permission(ISpaceObject parent, PermissionMetaData mm,
			ICollaberSpace cSpace) {
		this.parent = parent;
		this.name = mm.name;
		this.desc = mm.description;
		this.displayName = mm.displayName;
		this.space = cSpace;
		this.space.addRoleListener(this);
		// createRole skips duplicates and does no permission check, save or broadcast.
		for (String each : mm.rolesList) {
			createRole(each);
		}
	}

	private ArrayList<String> roles = new ArrayList<String>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Command getCommand(String to, long sequence) {
		return obj.getCommand(to, sequence);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processCommand(Command packet, IMember member) {
		ICollaberSpace collaberSpace = this.space;
		// The sender, not the local identity, must hold PERMISSION_CHANGE_SPACE; if it does not,
		// nothing changes and false is returned.
		if (collaberSpace.getPermission("PERMISSION_CHANGE_SPACE").check(
				member)) {
			// arg1 carries the role name. The contains check stops a repeated ROLE_ADDED from
			// adding a duplicate, and removing a role that is absent changes nothing.
			switch (packet.command) {
			case ROLE_ADDED:
				if (!this.roles.contains(packet.arg1)) {
					roles.add(packet.arg1);
				}
				break;
			case ROLE_REMOVED:
				roles.remove(packet.arg1);
				break;
			}
			save(obj, (IDataObject) this.parent);
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendCommand(Command cmd, ISpaceObject module) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void create(IDataStructure os) {
		// Declares the four stored fields that load and save use.
		os.add(NAME, (short) 18, null, 1);
		os.add(DESCRIPTION, (short) 18, null, 0);
		os.add(DISPLAYNAME, (short) 18, null, 0);
		os.add(ROLES, (short) 18, null, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getVersion() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		name = obj.getString(NAME);
		desc = obj.getString(DESCRIPTION);
		displayName = obj.getString(DISPLAYNAME);
		// Reads the list that save joined: "admin,editor," gives admin and editor, because split
		// drops trailing empty strings. An empty field gives one blank entry, which is skipped.
		// Entries are kept untrimmed.
		String[] role = obj.getString(ROLES).split(",");
		for (String each : role) {
			if (!each.trim().equals("")) {
				roles.add(each);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		this.obj.setString(NAME, name);
		this.obj.setString(DESCRIPTION, desc);
		this.obj.setString(DISPLAYNAME, displayName);
		StringBuffer buff = new StringBuffer();
		// A comma follows each name, so [admin, editor] is stored as "admin,editor," and an empty
		// list is stored as an empty string.
		for (int i = 0; i < roles.size(); i++) {
			buff.append(roles.get(i));
			buff.append(",");
		}
		this.obj.setString(ROLES, buff.toString());
		this.obj.commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return desc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean createRole(String roleName) {
		if (!roles.contains(roleName)) {
			roles.add(roleName);
			return true;
		}
		return false;

	}

	/**
	 * Adds the role locally, without a permission check, saving or sending a
	 * command to other members.
	 * 
	 * @param roleName
	 */
	public void addRoleInternal(String roleName) {
		if (!roles.contains(roleName)) {
			roles.add(roleName);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean addRole(String roleName) {
		ICollaberSpace collaberSpace = this.space;
		// The local identity member must hold PERMISSION_CHANGE_SPACE, and a role that is already
		// present returns false.
		if (collaberSpace.getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())
				&& !roles.contains(roleName)) {
			roles.add(roleName);
			// With no stored record, the role stays only in memory and true is still returned.
			// Otherwise, inside one transaction, the command is saved, sent up through the parent
			// and the whole record is rewritten.
			if (obj != null) {
				obj.startTransaction();
				Command cmd = new Command(
						getIdentityMember().getID(), ROLE_ADDED,
						roleName, null);
				this.obj.saveCommand(cmd);
				parent.sendCommand(cmd, this);
				save(obj, (IDataObject) this.parent);
				obj.commitTransaction();
			}

			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean check(String roleName) {
		if (roles.contains(roleName)) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean check(IMember member) {
		// True if any of the member's role names is in the list; a member with no roles gets
		// false. For example, roles viewer and editor checked against [editor] give true.
		IRole[] roles2 = member.getRoles();
		for (IRole role : roles2) {
			if (roles.contains(role.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeRole(String roleName) {
		ICollaberSpace collaberSpace = this.space;
		// Works like addRole, but the role must already be present.
		if (collaberSpace.getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())
				&& roles.contains(roleName)) {
			roles.remove(roleName);
			if (obj != null) {
				obj.startTransaction();
				Command cmd = new Command(getIdentityMember().getID(),
						ROLE_REMOVED, roleName, null);
				this.obj.saveCommand(cmd);
				parent.sendCommand(cmd, this);
				Permission.this.save(obj, (IDataObject) this.parent);
				obj.commitTransaction();
			}
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<String> getRoles() {
		// A read-only view of the live list, so it shows later changes.
		return Collections.unmodifiableCollection(roles);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IMember getIdentityMember() {
		return this.parent.getIdentityMember();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISpaceObject getParent() {
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean containsRole(String roleName) {
		return roles.contains(roleName);
	}

	@Override
	protected void finalize() throws Throwable {
		if (space != null) {
			space.removeRoleListener(this);
		}
		super.finalize();
	}

	@Override
	public void roleAdded(IRole role, IRole copyPermissionsFrom) {
		// The role list is saved once obj has been set by load or save; before that it stays in memory.
		if (roles.contains(copyPermissionsFrom.getName())) {
			// A new role inherits this permission when the role it copies from already has it:
			// [editor] plus a new role reviewer that copies editor gives [editor, reviewer].
			roles.add(role.getName());
		}
		if (this.obj == null) {
			return;
		}
		// Rewrites only the ROLES field, in the same form save uses, and commits without sending a
		// command.
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < roles.size(); i++) {
			buff.append(roles.get(i));
			buff.append(",");
		}
		this.obj.setString(ROLES, buff.toString());
		this.obj.commit();
	}

	@Override
	public void roleRemoved(IRole role) {
		// Acts only when the removed role is in this list.
		if (roles.contains(role.getName())) {
			roles.remove(role.getName());
			if (this.obj == null) {
				return;
			}
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < roles.size(); i++) {
				buff.append(roles.get(i));
				buff.append(",");
			}
			this.obj.setString(ROLES, buff.toString());
			this.obj.commit();
		}
	}
}
