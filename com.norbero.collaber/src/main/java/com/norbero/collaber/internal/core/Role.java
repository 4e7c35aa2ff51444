/*
 * Represents a role in a space, with name, description, display name and parent role name. It is
 * built from arguments, RoleMetaData or RoleData, or filled by load() from an ISavedObject. save()
 * writes the same four strings back and commits. create() declares those four fields for storage.
 * canInviteAs() and getParent() walk the parent chain through the space's roles.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.RoleData;
import com.norbero.collaber.ext.RoleMetaData;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;

public class Role implements IRole, IDataObject {

	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String DISPLAYNAME = "displayname";
	public static final String PARENT = "parent";
	private String displayName;
	private String description;
	private String name;
	private ISavedObject obj;
	private ISpace space;
	private String parent;

	public Role(ISpace space) {
		this.space = space;
	}

	public Role(String name, String description, String displayName,
			ISpace space, String parentID) {
		this.space = space;
		this.name = name;
		this.description = description;
		this.displayName = displayName;
		this.parent = parentID;
	}

	public Role(RoleMetaData mm, ISpace space) {
		this.name = mm.name;
		this.description = mm.description;
		this.displayName = mm.displayName;
		this.parent = mm.parent;
		this.space = space;
	}

	public Role(RoleData rd, ISpace space) {
		this.name = rd.name;
		this.description = rd.description;
		this.displayName = rd.displayName;
		this.parent = rd.parent;
		this.space = space;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void create(IDataStructure os) {
		// Declares the four stored string fields; PARENT differs from the others by passing 0
		// instead of 1 in the fourth argument.
		os.add(NAME, (short) 18, null, 1, new int[0]);
		os.add(DESCRIPTION, (short) 18, null, 1, new int[0]);
		os.add(DISPLAYNAME, (short) 18, null, 1, new int[0]);
		os.add(PARENT, (short) 18, null, 0, new int[0]);
	}

	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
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
	public void load(ISavedObject obj) {
		this.obj = obj;
		this.name = obj.getString(NAME);
		this.description = obj.getString(DESCRIPTION);
		this.displayName = obj.getString(DISPLAYNAME);
		this.parent = obj.getString(PARENT);
	}

	/**
	 * Keeps the given object and commits immediately after writing all four strings.
	 */
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		obj.setString(NAME, name);
		obj.setString(DESCRIPTION, description);
		obj.setString(DISPLAYNAME, displayName);
		obj.setString(PARENT, parent);
		this.obj.commit();
	}

	@Override
	public boolean canInviteAs(IRole role) {
		// True when the given role is this one or has it as an ancestor, compared by identity
		// rather than name. Example: with editor under admin, admin.canInviteAs(editor) is true
		// and editor.canInviteAs(admin) is false.
		if (role == this) {
			return true;
		}
		IRole parent = role.getParent();
		while (parent != null) {
			if (parent == this) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	@Override
	public IRole getParent() {
		// A role with no parent, or whose parent is its own name, counts as top-level and returns
		// null.
		if (parent != null && !parent.equals(name)) {
			return space.getRole(parent);
		}
		return null;
	}

}
