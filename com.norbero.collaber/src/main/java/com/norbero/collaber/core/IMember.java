/*
 * A space participant that is also a principal, tied to a contact and a space. It exposes a public
 * DH key and holds roles that can be set, added or deleted.
 */
package com.norbero.collaber.core;

import com.norbero.collaber.ext.ICollaberPrincipal;

import java.security.PublicKey;

import org.eclipse.core.runtime.IAdaptable;

public interface IMember extends IAdaptable, ICollaberPrincipal {

	IContact getContact();

	String getName();

	ISpace getSpace();

	PublicKey getPublicDHKey();

	boolean setRole(IRole role);

	boolean addRole(IRole role);

	boolean deleteRole(IRole role);

	IRole[] getRoles();

	public int compareTo(IMember m);

}
