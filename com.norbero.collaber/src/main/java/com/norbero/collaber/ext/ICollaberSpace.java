/*
 * Declares a storable, readable collaboration space that holds members, a key pair, SpaceKey
 * objects looked up by ID, metadata and roles. addRole takes the role to add and a role to copy
 * permissions from, which is the same pair IRoleListener.roleAdded receives. Permission registers
 * itself through addRoleListener and unregisters through removeRoleListener. getMember and
 * getPrinciple both look up a sender by ID.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.SpaceKey;
import com.norbero.collaber.storage.IDataObject;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface ICollaberSpace extends ISpace, ISpaceObject, IDataObject,
		IReadable {

	void deleteSpaceMember(IMember objects);

	void setNewSpaceKey(SpaceKey key);

	public void addSpaceMember(IMember collaberMember);

	public PublicKey getPublicDHKey();

	public PrivateKey getPrivateDHKey();

	public ISpaceMetaData getSpaceMetaData();

	public IMember getMember(String senderId);

	public Principal getPrinciple(String senderId);

	public String[] getKeyDependency();

	public SpaceKey[] getKeys();

	public SpaceKey getKey(String spaceKeyID);

	public SpaceKey getKey();

	public long nextSequence();

	public void incSequence();

	public void addRole(IRole role, IRole copyPermissionFrom,
			String roleDesc, String roleDescription, String roleDisplayName);

	public void deleteRole(IRole role);

	public void addRoleListener(IRoleListener listener);

	public void removeRoleListener(IRoleListener listener);

	public void firePropertyListeners(String property);
}
