package com.norbero.collaber.utils;

import com.norbero.collaber.core.IContact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.PublicKey;

/**
 * The public details of a contact, as sent to other peers (Java serialization)
 * and saved in .ccd files (XStream XML). The keys are written as their encoded
 * bytes, so neither form needs access to the JDK's key classes.
 */
public class ContactDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public String contactId;
	public String name;
	public String alaiseName;
	public String emailAdd;
	public String[] relays;
	public transient PublicKey encryptionKey;
	public transient PublicKey signingKey;

	public ContactDetails() {
	}

	public ContactDetails(IContact con) {
		contactId = con.getID();
		name = con.getName();
		alaiseName = con.getAlaise();
		emailAdd = con.getEmailAddress();
		relays = con.getRelays();
		encryptionKey = con.getPublicEncrypitonKey();
		signingKey = con.getPublicSigningKey();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(encryptionKey == null ? null : Security
				.getBytes(encryptionKey));
		out.writeObject(signingKey == null ? null : Security
				.getBytes(signingKey));
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		encryptionKey = Security.makeRSAPublicKey((byte[]) in.readObject());
		signingKey = Security.makeRSAPublicKey((byte[]) in.readObject());
	}
}
