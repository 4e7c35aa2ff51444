/*
 * Carries one keyed quick message for a contact in either direction. Outgoing: the first
 * constructor sets key and data, and encode() serializes data into raw. Incoming: the ByteBuffer
 * constructor reads a short length, that many key bytes and the rest as raw, and decode()
 * deserializes raw using the contact identity's account.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ext.CollaberObjectInputStream;
import com.norbero.collaber.ext.CollaberObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

public class Quick {
	public String key;
	public Serializable data;
	public IContact con;
	public byte[] raw;

	public Quick(CollaberContact con, String key, Serializable data) {
		this.con = con;
		this.key = key;
		this.data = data;
	}
	
	@SuppressWarnings({ "deprecation", "resource" })
	boolean encode()
	{
		try{
			ByteArrayOutputStream bout=new ByteArrayOutputStream(4096);
			CollaberObjectOutputStream cout=new CollaberObjectOutputStream(bout);
			cout.writeObject(data);
			// raw holds the serialized data only; the key is not included.
			raw=bout.toByteArray();
			return true;
		} catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public Quick(CollaberContact con, ByteBuffer pckt) {
		this.con=con;
		// The length is a signed short, so it reads at most 32767 key bytes and everything after
		// the key becomes raw.
		int len=pckt.getShort();
		byte buff[]=new byte[len];
		pckt.get(buff);
		// Decodes the key with the platform default charset.
		key=new String(buff);
		raw=new byte[pckt.remaining()];
		pckt.get(raw);
	}
	
	public boolean decode()
	{
		try {
			CollaberObjectInputStream cin=new CollaberObjectInputStream(new ByteArrayInputStream(raw),con.getIdentity().getAccount());
			data=(Serializable)cin.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
