/*
 * Holds one key set of a space: an AES key for encryption and an HmacSHA1 key for message
 * authentication, plus an id, the creator's id and the creation time. Keys come from received
 * SpaceKeyMetaData, from keys supplied directly, or from storage through the empty constructor
 * followed by load. save writes the raw encoded key bytes, and load wraps them again under the
 * same algorithm names.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.internal.core.protocol.SpaceKeyMetaData;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;

import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SpaceKey implements IDataObject {

	private static final String ID = "ID";
	private static final String ENC_KEY = "EncKey";
	private static final String MAC_KEY = "MacKey";
	private static final String CREATED_DATE = "CreatedDate";
	private static final String CREATED_BY = "CreatedBy";

	private SecretKey encKey;
	private String id;
	private SecretKey macKey;
	private Date createdDate;
	private String createdBy;

	public SpaceKey(SpaceKeyMetaData data) {
		this.id = data.id;
		// Raw key bytes are wrapped as they are; the algorithm names here must match those in load
		// so that a stored key restores the same way.
		this.encKey = new SecretKeySpec(data.encKey, "AES");
		this.macKey = new SecretKeySpec(data.macKey, "HmacSHA1");
		this.createdBy = data.createdBy;
		this.createdDate = data.createDate;
	}

	public SpaceKey(SecretKey encKey, SecretKey macKey, String creatorId) {
		// A new key gets a fresh id and the current time as its creation date.
		this.id = SecureUtils.createID();
		this.encKey = encKey;
		this.macKey = macKey;
		this.createdBy = creatorId;
		this.createdDate = Calendar.getInstance().getTime();
	}

	public SpaceKey() {
		// For Save and Load
	}

	@Override
	public void create(IDataStructure os) {
		// Declares the stored fields with their type codes and size limits, under the same names
		// that load and save use.
		os.add(ID, (short) 4, null, 1, 50);
		os.add(ENC_KEY, (short) 3, null, 1, 24);
		os.add(MAC_KEY, (short) 3, null, 1, 64);
		os.add(CREATED_DATE, (short) 6, null, 1);
		os.add(CREATED_BY, (short) 4, null, 1, 50);
	}

	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	@Override
	public IDataObject createChild(String id, String name) {
		return null;
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public void load(ISavedObject obj) {
		this.id = obj.getString(ID);
		byte[] enc = obj.getBytes(ENC_KEY);
		this.encKey = new SecretKeySpec(enc, "AES");
		byte[] mac = obj.getBytes(MAC_KEY);
		this.macKey = new SecretKeySpec(mac, "HmacSHA1");
		this.createdDate = obj.getDate(CREATED_DATE);
		this.createdBy = obj.getString(CREATED_BY);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(ID, id);
		// getEncoded returns the raw key bytes, which load wraps back into SecretKeySpec objects.
		obj.setBytes(ENC_KEY, encKey.getEncoded());
		obj.setBytes(MAC_KEY, macKey.getEncoded());
		obj.setDate(CREATED_DATE, createdDate);
		obj.setString(CREATED_BY, createdBy);
		obj.commit();
	}

	public SecretKey getEncKey() {
		return encKey;
	}

	public SecretKey getMacKey() {
		return macKey;
	}

	public String getID() {
		return id;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

}
