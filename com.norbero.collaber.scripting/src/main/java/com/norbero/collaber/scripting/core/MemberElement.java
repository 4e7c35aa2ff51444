/*
 * Script wrapper for a space member: read-only accessors for the member, its contact, name, space
 * and role count, plus functions that add, delete and index roles. Role arguments must be
 * RoleElement wrappers, which are unwrapped to the role before they reach the member.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;

import org.mozilla.javascript.ScriptableObject;

/**
 * Represents the member.
 * 
 */
public class MemberElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IMember _member;

	public MemberElement(IMember member) {
		this._member = member;
		String[] functions = { "addRole", "deleteRole", "getRole" };
		defineFunctionProperties(functions, MemberElement.class, READONLY | PERMANENT);
		defineProperty("member", MemberElement.class, READONLY | PERMANENT);
		defineProperty("contact", MemberElement.class, READONLY | PERMANENT);
		defineProperty("name", MemberElement.class, READONLY | PERMANENT);
		defineProperty("space", MemberElement.class, READONLY | PERMANENT);
		// Assigning "role" calls setRole, so the value must be a RoleElement; the property has no getter
		// (getRole(index) is the function above).
		try {
			// The setter is looked up reflectively by name, so if setRole is renamed or its
			// parameter type changes, every construction fails with IllegalStateException.
			defineProperty("role", null, null, MemberElement.class.getMethod("setRole", Object.class),
					ScriptableObject.PERMANENT);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		defineProperty("rolesCount", MemberElement.class, READONLY | PERMANENT);

	}

	public String getClassName() {
		return "Member";
	}

	public IMember getMember() {
		return this._member;
	}

	public Object getContact() {
		return this._member.getContact();
	}

	public String getName() {
		return this._member.getName();
	}

	public Object getSpace() {
		return this._member.getSpace();
	}

	public void setRole(Object roleElement) {
		// A value that is not a RoleElement throws ClassCastException.
		IRole role = ((RoleElement) roleElement).getRole();
		this._member.setRole(role);
	}

	public boolean addRole(Object roleElement) {
		// Returns the member's own answer on whether the role was added; a non-RoleElement
		// argument throws ClassCastException, as in setRole.
		IRole role = ((RoleElement) roleElement).getRole();
		return this._member.addRole(role);
	}

	public boolean deleteRole(Object roleElement) {
		IRole role = ((RoleElement) roleElement).getRole();
		return this._member.deleteRole(role);
	}

	public int getRolesCount() {
		return this._member.getRoles().length;
	}

	public Object getRole(int index) {
		// The index runs from 0 to rolesCount minus 1; this getRole is the script function,
		// separate from the role property.
		return this._member.getRoles()[index];
	}
}
