/*
 * Exposes a permission to scripts as a Permission object, adding role management and access checks
 * to the name, description and displayName properties from RoleBaseElement. Script calls to
 * addRole, removeRole and check go straight to the wrapped permission. rolesCount is read fresh
 * from its role list on every access.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;

import org.mozilla.javascript.ScriptableObject;

public class PermissionElement extends RoleBaseElement {
	private static final long serialVersionUID = 1L;
	private IPermission permission;

	public PermissionElement(IPermission permission) {
		super(permission);
		this.permission = permission;
		String[] functions = new String[] { "addRole", "removeRole",
				"check", "getRole" };
		defineFunctionProperties(functions, PermissionElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("rolesCount", PermissionElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		return "Permission";
	}
	
	public boolean addRole(String roleName) {
		return permission.addRole(roleName);
	}
	
	public boolean removeRole(String roleName) {
		return permission.removeRole(roleName);
	}
	
	private boolean check(String roleName) {
		return permission.check(roleName);
	}
	
	/**
	 * The argument is a role name or a MemberElement; anything else throws ClassCastException.
	 */
	public boolean check(Object member) {
		if (member instanceof String) {
			// The cast makes Java pick the private check(String) overload; without it, this call
			// would recurse into check(Object).
			return check((String) member);
		}
		IMember mem = ((MemberElement) member).getMember();
		return permission.check(mem);
	}
	
	public int getRolesCount() {
		return permission.getRoles().size();
	}
	
	public Object getRole(int index) {
		return null;
	}

}
