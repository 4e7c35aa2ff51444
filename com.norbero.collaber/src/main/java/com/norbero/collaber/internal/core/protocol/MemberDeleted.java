/*
 * Serializable notice that a member was removed from a space, built from the space, the member and
 * a SpaceKey, which is wrapped in SpaceKeyMetaData.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.SpaceKey;

import java.io.Serializable;

public class MemberDeleted implements Serializable {

	private static final long serialVersionUID = 1L;
	public String memberId;
	public String spaceId;
	public String name;
	public String type;
	public String role;
	public SpaceKeyMetaData key;

	/**
	 * Only spaceId, memberId and key are filled here; name, type and role stay null.
	 */
	public MemberDeleted(ISpace space, IMember member, SpaceKey key) {
		this.spaceId = space.getID();
		this.memberId = member.getID();
		this.key = new SpaceKeyMetaData(key);
	}

	public short getType() {

		return 0;
	}

	public String getSpaceId() {
		return spaceId;
	}

}
