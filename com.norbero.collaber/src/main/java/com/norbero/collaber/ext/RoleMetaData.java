/*
 * Serializable record of a role's name, description, display name and parent name.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IRole;

import java.io.Serializable;

public class RoleMetaData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String description;
	public String parent;
	public String name;
	public String displayName;

	public RoleMetaData(IRole role) {
		this.name = role.getName();
		this.description = role.getDescription();
		this.displayName = role.getDisplayName();
		// A role with no parent is recorded with a null parent name.
		if (role.getParent() != null) {
			this.parent = role.getParent().getName();
		} else {
			this.parent = null;
		}
	}
}
