/*
 * Serializable space event holding a space ID and a short type. Instance codes 1 to 4 sit beside
 * the fields newName, description and memberID for the rename, description change and member
 * deletion cases.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.ISpace;

import java.io.Serializable;

public class SpaceEvent implements Serializable {

	public String space;
	public short type;
	private static final long serialVersionUID = 1L;

	public SpaceEvent(ISpace space, short type) {
		// Keeps only the space's ID, not the ISpace object.
		this.space = space.getID();
		this.type = type;
	}

	public final short RENAMED = 2;
	public String newName;

	public final short DELETED = 1;

	public final short DESCCHANGED = 3;
	public String description;

	public final short MEMBER_DELETED = 4;
	public String memberID;
}
