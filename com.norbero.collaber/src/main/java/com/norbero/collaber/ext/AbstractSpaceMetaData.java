/*
 * Takes a snapshot of an AbstractSpace as plain values for space metadata. The constructor copies
 * names, ids, dates and creator and modifier ids, and converts keys, members, roles, permissions
 * and suspended contacts into SpaceKeyMetaData, MemberMetaData, RoleMetaData, PermissionMetaData
 * and ContactDetails entries; the getters hand those values back. Building one also calls
 * nextInvitationCount and nextSequence on the space once each.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.internal.core.Member;
import com.norbero.collaber.internal.core.SpaceKey;
import com.norbero.collaber.internal.core.protocol.SpaceKeyMetaData;
import com.norbero.collaber.utils.ContactDetails;

import java.util.ArrayList;
import java.util.Date;

public class AbstractSpaceMetaData implements ISpaceMetaData {

	private static final long serialVersionUID = 1L;

	private String description;

	private String id;

	private String name;

	private String templateId;

	public String createdById;

	public String sequenceID;

	/**
	 * These three lists start empty and are filled only by the constructor; the getters return the
	 * lists themselves, so changes made through them alter this snapshot.
	 */
	private ArrayList<MemberMetaData> memberMetaData = new ArrayList<MemberMetaData>();

	private ArrayList<PermissionMetaData> permissionMetaData = new ArrayList<PermissionMetaData>();

	private ArrayList<RoleMetaData> roleMetaData = new ArrayList<RoleMetaData>();

	private SpaceKeyMetaData[] spaceKeys;

	public long sequence;

	public AbstractSpaceMetaData(AbstractSpace space) {
		this.templateId = space.getTemplate().getID();
		this.name = space.getName();
		Member mem = space.getIdentityMember();
		// The identity member's sequence ID with the invitation count appended as text, e.g. "m1"
		// and 7 give "m17".
		this.sequenceID = mem.getSequenceID() + String.valueOf(space.nextInvitationCount());
		this.description = space.getDescription();
		this.id = space.getID();
		this.createdById = space.getCreator().getID();
		this.lastModifierId = space.getLastModifier().getID();
		this.createdDate = space.getCreatedDate();
		this.lastModifiedDate = space.getLastModifiedDate();
		SpaceKey[] keys = space.getKeys();
		this.spaceKeys = new SpaceKeyMetaData[keys.length];
		for (int x = 0; x < keys.length; x++) {
			spaceKeys[x] = new SpaceKeyMetaData(keys[x]);
		}
		IMember[] member = space.getMembers();
		for (int i = 0; i < member.length; i++) {
			// Each member returned by getMembers must be a Member, or this cast throws
			// ClassCastException.
			MemberMetaData memberData = new MemberMetaData((Member) member[i]);
			memberMetaData.add(memberData);
		}
		for (IRole role : space.getRoles()) {
			RoleMetaData roleData = new RoleMetaData(role);
			this.roleMetaData.add(roleData);
		}
		IPermission[] permissions = space.getPermissions();
		for (int i = 0; i < permissions.length; i++) {
			PermissionMetaData permissionData = new PermissionMetaData(permissions[i]);
			this.permissionMetaData.add(permissionData);
		}
		IContact[] list = space.getSuspendedMembers();
		// The array is sized to the suspended list, so an empty list yields an empty array, not
		// null.
		this.suspendedMembers = new ContactDetails[list.length];
		for (int x = 0; x < list.length; x++) {
			suspendedMembers[x] = new ContactDetails(list[x]);
		}
		// sequence starts at 0, so this sets it to the value returned by nextSequence.
		this.sequence += space.nextSequence();

	}

	/**
	 * Filled by the constructor like the fields above; no getter exposes it, so only code in this
	 * package can read it.
	 */
	ContactDetails suspendedMembers[];

	public Date lastModifiedDate;

	public Date createdDate;

	public String lastModifierId;

	public String getDescription() {
		return this.description;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getCreatedById() {
		return this.createdById;
	}

	public ArrayList<MemberMetaData> getSpaceMemberMetaData() {
		return this.memberMetaData;
	}

	public ArrayList<PermissionMetaData> getSpacePermissionMetaData() {
		return this.permissionMetaData;
	}

	public ArrayList<RoleMetaData> getSpaceRoleMetaData() {
		return this.roleMetaData;
	}

	public String getSpaceTemplateId() {
		return this.templateId;
	}

	public SpaceKeyMetaData[] getKeyMetaDatas() {
		return this.spaceKeys;
	}

	public String getSequenceID() {
		return this.sequenceID;
	}

}
