/*
 * Serializable message holding only the ID read from the given space.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.ISpace;

import java.io.Serializable;

public class UnIvitationFromSpace implements Serializable{
	public String spaceId;
	public UnIvitationFromSpace(ISpace space) {
		this.spaceId = space.getID();
	}
}
