/*
 * Serializable notice that a member removed a space from the network.
 */
package com.norbero.collaber.internal.core.protocol;

import java.io.Serializable;
import java.util.Date;

public class SpaceDeletedFromNetwork implements Serializable {

	private static final long serialVersionUID = 1L;

	public SpaceDeletedFromNetwork(String spaceId, String memberId) {
		this.spaceId = spaceId;
		this.memberId = memberId;
		// The field initializers to null run before this constructor body, so the values set here
		// are kept; the date is the construction time.
		this.date = new Date(System.currentTimeMillis());
	}

	public String spaceId = null;
	public String memberId = null;
	public Date date = null;

}
