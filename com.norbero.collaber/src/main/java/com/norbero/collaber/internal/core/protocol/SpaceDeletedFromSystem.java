/*
 * Serializable notice naming a space and a member.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;
import java.util.Date;

public class SpaceDeletedFromSystem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String spaceId = null;
	public String memberId = null;
	public Date deletedDate = null;

	public SpaceDeletedFromSystem(String spaceId, String memberId) {
		this.memberId = memberId;
		this.spaceId = spaceId;
		// deletedDate is the construction time, and it overrides the null initializer, which ran
		// first.
		this.deletedDate = new Date(System.currentTimeMillis());
	}

}
