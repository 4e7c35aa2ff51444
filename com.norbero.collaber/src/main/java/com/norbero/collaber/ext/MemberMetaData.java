/*
 * Serializable snapshot of a Member, taken when it is constructed: name, contact ID, message
 * count, sequence ID, public key bytes, contact details and role names. The fields are public and
 * are not linked to the member afterwards.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IRole;
import com.norbero.collaber.internal.core.Member;
import com.norbero.collaber.utils.ContactDetails;
import com.norbero.collaber.utils.Security;

import java.io.Serializable;

public class MemberMetaData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ContactDetails contactDetails;
	/**
	 * Neither constructor sets this, so it stays null unless assigned directly.
	 */
	public String[] keyDependency;
	public byte[] publicDHKey;
	public String memberId;
	public String memberName;
	public String sequence;
	public String role;
	public long msgCount;

	public MemberMetaData(Member mem) {
		this.memberName = mem.getName();
		this.memberId = mem.getContact().getID();
		this.msgCount = mem.getMsgCount();
		this.sequence = mem.getSequenceID();
		this.publicDHKey = Security.getBytes(mem.getPublicDHKey());
		this.contactDetails = new ContactDetails(mem.getContact());

		// Role names are joined with a comma after each one and null roles are skipped, so owner,
		// null, editor gives "owner,editor,".
		IRole[] roles = mem.getRoles();
		StringBuffer buff = new StringBuffer();
		for (IRole role : roles) {
			if (role != null) {
				buff.append(role.getName());
				buff.append(",");
			}
		}
		this.role = buff.toString();
	}

	public MemberMetaData(Member member, boolean includeMemberSequence) {
		this(member);
		// Only msgCount is cleared; sequence still holds the member's sequence ID.
		if (!includeMemberSequence) {
			this.msgCount = 0;
		}
	}

	public ContactDetails getContactDetails() {
		return contactDetails;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public byte[] getPublicDHKey() {
		return publicDHKey;
	}
}
