/*
 * Serializable copy of a permission, which the matching Permission constructor turns back into a
 * permission.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IPermission;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionMetaData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String description;
	public ArrayList<String> rolesList = new ArrayList<String>();
	public String displayName;

	public PermissionMetaData(IPermission permission) {
		this.name = permission.getName();
		this.description = permission.getDescription();
		this.displayName = permission.getDisplayName();
		// addAll copies the names, so later role changes to the permission leave this list
		// unchanged.
		rolesList.addAll(permission.getRoles());
	}

}
