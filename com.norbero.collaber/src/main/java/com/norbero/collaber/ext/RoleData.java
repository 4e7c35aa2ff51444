/*
 * Serializable record of a role, its parent's name and the name of the role it copies permissions
 * from.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IRole;

import java.io.Serializable;

public class RoleData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String description;
	public String parent;
	public String name;
	public String displayName;
	public String copyPermissionsFrom;

	public RoleData(IRole role, IRole copyPermissionsFrom) {
		this.name = role.getName();
		// The role must have a parent and copyPermissionsFrom must not be null; RoleMetaData
		// allows a missing parent.
		this.parent = role.getParent().getName();
		this.description = role.getDescription();
		this.displayName = role.getDisplayName();
		this.copyPermissionsFrom = copyPermissionsFrom.getName();
	}
}
