/*
 * Plain serializable holder for space-level message data: a short type code, the target space id,
 * and an optional nested payload in next.
 */
package com.norbero.collaber.workspace.internal;

import com.norbero.collaber.ext.ISpaceData;

import java.io.Serializable;

public class SpaceData implements ISpaceData {
	private static final long serialVersionUID = 1L;
	public short type;
	public String spaceId;
	public Serializable next;

	@Override
	public short getType() {
		return type;
	}

	@Override
	public String getSpaceId() {
		return spaceId;
	}

	@Override
	public Serializable getNext() {
		return next;
	}
}
