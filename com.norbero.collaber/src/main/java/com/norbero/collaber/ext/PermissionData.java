/*
 * Serializable pair of an int type code and a role name, readable only within this package.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;

public class PermissionData implements Serializable {

	private static final long serialVersionUID = 1L;
	int type;
	String role;

	public PermissionData(int type, String role) {
		this.type = type;
		this.role = role;
	}

}
