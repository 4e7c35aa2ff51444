/*
 * Packs a space's id, the sender and a SpaceKeyMetaData copy of each of the space's keys, in the
 * order getKeys returns them, into one Serializable object.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.ext.AbstractSpace;
import com.norbero.collaber.internal.core.protocol.SpaceKeyMetaData;

import java.io.Serializable;

public class SpaceKeysList implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public SpaceKeyMetaData[] keys;
	public String sender;

	public SpaceKeysList(AbstractSpace space, String sender) {
		this.id = space.getID();
		this.sender = sender;
		SpaceKey[] list = space.getKeys();
		this.keys = new SpaceKeyMetaData[list.length];
		for (int x = 0; x < list.length; x++) {
			keys[x] = new SpaceKeyMetaData(list[x]);
		}
	}

}
