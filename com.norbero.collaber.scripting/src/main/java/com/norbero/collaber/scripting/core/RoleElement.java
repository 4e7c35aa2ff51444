/*
 * Exposes a role to scripts as a Role object with the inherited name properties, a read-only
 * parent and a canInviteAs function. Each is answered by the wrapped role.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IRole;

import org.mozilla.javascript.ScriptableObject;

public class RoleElement extends RoleBaseElement {
	private static final long serialVersionUID = 1L;
	private IRole _role;

	public RoleElement(IRole role) {
		super(role);
		this._role = role;
		String[] functions = new String[] { "canInviteAs" };
		defineFunctionProperties(functions, RoleElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("parent", RoleElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		return "Role";
	}

	public IRole getRole() {
		return _role;
	}

	public Object getParent() {
		return _role.getParent();
	}

	/**
	 * The argument must be another RoleElement; any other script value throws ClassCastException
	 * at the cast.
	 */
	public boolean canInviteAs(Object obj) {
		IRole role = ((RoleElement) obj).getRole();
		return _role.canInviteAs(role);
	}

}
