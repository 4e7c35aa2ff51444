/*
 * Serializable pair of space metadata and an id; the constructor stores the given invitation id as
 * that id.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.ext.ISpaceMetaData;

import java.io.Serializable;

public class SpaceMetaData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ISpaceMetaData data;
	public String id;

	public SpaceMetaData(ISpaceMetaData meta, String invitationId) {
		this.data = meta;
		this.id = invitationId;
	}

}
