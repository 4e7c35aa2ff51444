/*
 * Serializable snapshot of a space key: its id, creator, creation date and the encoded byte forms
 * of its encryption and MAC keys.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.internal.core.SpaceKey;

import java.io.Serializable;
import java.util.Date;

public class SpaceKeyMetaData implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte[] encKey;
	public byte[] macKey;
	public String id;
	public Date createDate;
	public String createdBy;

	public SpaceKeyMetaData(SpaceKey key) {
		this.id = key.getID();
		// getEncoded yields each key's raw byte form.
		this.encKey = key.getEncKey().getEncoded();
		this.macKey = key.getMacKey().getEncoded();
		this.createDate = key.getCreatedDate();
		this.createdBy = key.getCreatedBy();
	}
}
