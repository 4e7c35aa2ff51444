/*
 * Serializable record of one group change: the type says whether a group or a member was added or
 * removed, and the other fields name the group, its parent and the member.
 */
package com.norbero.collaber.ext;

import java.io.Serializable;

public class GroupModifications implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final short GROUP_ADDED = 1;

	public static final short GROUP_REMOVED = 2;

	public static final short MEMBER_ADDED = 3;

	public static final short MEMBER_REMOVED = 4;

	/**
	 * Expected to be one of the four constants above; it is 0 until set, and setType accepts any
	 * short.
	 */
	private short type;

	/**
	 * String fields default to "" rather than null, so unset values read back as empty strings.
	 */
	private String groupName = "";

	private String groupId = "";

	private String parentGroupId = "";

	private String memberId = "";

	public String getMemberId() {
		return this.memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public String getId() {
		return this.groupId;
	}

	public void setId(String id) {
		this.groupId = id;
	}

	public String getName() {
		return this.groupName;
	}

	public void setName(String name) {
		this.groupName = name;
	}

	public String getParentGroupId() {
		return this.parentGroupId;
	}

	public void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

}
