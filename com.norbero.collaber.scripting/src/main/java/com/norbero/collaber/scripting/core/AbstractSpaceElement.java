/*
 * Script wrapper around a collaboration space. The constructor publishes the listed methods as
 * script functions and each property name as an accessor, which Rhino resolves by name, e.g.
 * "memberCount" to getMemberCount. Returned values are the raw space objects, left to the
 * Context's wrap factory. Arguments coming back from scripts are unwrapped from the element
 * classes before they reach the space.
 */
package com.norbero.collaber.scripting.core;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;

import org.mozilla.javascript.ScriptableObject;

public class AbstractSpaceElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	public String getClassName() {
		return "AbstractSpace";
	}

	private ISpace space;

	public AbstractSpaceElement(ISpace space) {
		this.space = space;
		String[] functions = { "getPermission", "getPermissionAtIndex",
				"deleteMember", "createInvitationFile", "getMember",
				"getMemberById", "inviteContact", "isMember", "getRole" };
		// Every function and property is PERMANENT, so scripts cannot delete them; only name and
		// description lack READONLY.
		defineFunctionProperties(functions, AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("id", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// Script writes to name go through setName.
		defineProperty("name", AbstractSpaceElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("description", AbstractSpaceElement.class,
				ScriptableObject.PERMANENT);
		defineProperty("createdBy", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("createdDate", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("lastModifiedDate", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("identity", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("identityMember", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("identityContact", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("type", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("permissionCount", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("roleCount", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("memberCount", AbstractSpaceElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public Object getPermissionCount() {
		// Returned boxed; valid indexes for getPermissionAtIndex run from 0 to this count minus 1,
		// and any other index throws ArrayIndexOutOfBoundsException.
		return space.getPermissions().length;
	}

	public Object getPermissionAtIndex(int index) {
		return space.getPermissions()[index];
	}

	public Object getPermission(String name) {
		return space.getPermission(name);
	}

	/**
	 * Accepts only a MemberElement; any other value throws ClassCastException before the space is
	 * touched, and permission failures propagate to the script.
	 */
	public void deleteMember(Object mem)
			throws InsufficientPermissionException {
		IMember member = ((MemberElement) mem).getMember();
		space.deleteMember(member);
	}

	public boolean createInvitationFile(String filePath, String role,
			boolean requireConfirmation)
			throws InsufficientPermissionException {
		return space.createInvitationFile(filePath, role, requireConfirmation);
	}

	public Object getCreatedDate() {
		return space.getCreatedDate();
	}

	public Object getLastModifiedDate() {
		return space.getLastModifiedDate();
	}

	public String getDescription() {
		return space.getDescription();
	}

	public String getId() {
		return space.getID();
	}

	public Object getIdentity() {
		return space.getIdentity();
	}

	public Object getIdentityMember() {
		return space.getIdentityMember();
	}

	public Object getIdentityContact() {
		return space.getIdentityContact();
	}

	public Object getMemberCount() {
		return space.getMembers().length;
	}

	public Object getMember(int index) {
		// Example: with memberCount 3, getMember(2) is the last member and getMember(3) throws
		// ArrayIndexOutOfBoundsException.
		return space.getMembers()[index];
	}

	public Object getMemberById(String id) {
		return space.getMember(id);
	}

	public String getIdentityRole() {
		return space.getIdentityRole();
	}

	public String getName() {
		return space.getName();
	}

	public void setName(String newName) {
		try {
			// A permission failure is only printed, so the script that assigned the name sees no
			// error.
			this.space.setName(newName);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public String getType() {
		// The type property reports the ID of the template the space was built from.
		return space.getTemplate().getID();
	}

	public String inviteContact(Object con, String roleName, Object message)
			throws InsufficientPermissionException {
		// Both arguments may be the wrapper classes or the plain values that lookups return.
		IContact contact = con instanceof ContactElement ? ((ContactElement) con).getContact() : (IContact) con;
		IMessage msg = message instanceof MessageElement ? ((MessageElement) message).getMessageElement() : (IMessage) message;
		// A null message passes through as null; a contact that is neither a ContactElement nor an
		// IContact throws ClassCastException.
		return space.inviteContact(contact, roleName, msg);
	}

	/**
	 * Unwraps a ContactElement the same way inviteContact does, so raw contacts also work.
	 */
	public boolean isMember(Object con) {
		IContact contact = con instanceof ContactElement ? ((ContactElement) con).getContact() : (IContact) con;
		return this.space.isMember(contact);

	}

	public Object getCreatedBy() {
		return this.space.getCreator();
	}

	public Object getRole(int index) {
		// Indexes the same roles array that roleCount measures.
		return this.space.getRoles()[index];
	}

	public int getRoleCount() {
		return this.space.getRoles().length;
	}

	public Object getRoleByName(String role) {
		return this.space.getRole(role);
	}
}
