/*
 * Base for script wrappers of role-like objects. It gives subclasses three read-only, undeletable
 * properties, name, description and displayName, each read live from the wrapped object.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IRoleBase;

import org.mozilla.javascript.ScriptableObject;

public abstract class RoleBaseElement extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	private IRoleBase roleBase;
	
	/**
	 * Subclasses pass their own wrapped object here, so these properties and the subclass's own
	 * ones read the same instance.
	 */
	public RoleBaseElement(IRoleBase roleBase) {
		this.roleBase = roleBase;
		defineProperty("name", RoleBaseElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("description", RoleBaseElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("displayName", RoleBaseElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}
	
	public String getName() {
		return roleBase.getName();
	}
	
	public  String getDescription() {
		return roleBase.getDescription();
	}
	
	public String getDisplayName() {
		return roleBase.getDisplayName();
	}

}
