/*
 * Builds one outgoing protocol message as a file under the user's home directory, then finishes it
 * with offsets, key material and signatures. write() runs init() to open the file and one header
 * writer, which writes a header with zeroed offset fields and opens a cipher stream. It then
 * serializes the payload through that stream, and finalCommit() closes it, rewrites the header
 * with real offsets and appends the remaining parts. The constructor picks the kind: a contact
 * alone gives an individual message, a contact plus a space gives individual-in-group, and a space
 * gives a group message. Each step reads fields set by the step before, so the order inside
 * write() has to stay.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpace;
import com.norbero.collaber.ext.CollaberObjectOutputStream;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.internal.core.protocol.CollaberData;
import com.norbero.collaber.internal.net.IProtocolData;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.utils.Security;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Date;

import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

@SuppressWarnings({ "resource" })
public class OutgoingProtocolData implements IProtocolData {

	private Logger LOG = Logger.getLogger(OutgoingProtocolData.class);

	public final static String FILE_SEPARATOR = System
			.getProperty("file.separator");

	// Values of messageType, which differ from the first header byte: a group header starts with 0
	// and an individual header with 2, while individual-in-group uses 1 for both.
	static final short GROUP = 2;
	static final short INDIVIDUAL = 0;
	static final short INDIVIDUALINGROUP = 1;

	private IContact contact = null;
	// The payload goes through this stream, and closing it in finalCommit also closes the
	// underlying file stream.
	private CipherOutputStream cout = null;

	// Header offset fields are zero while the first header is written and get their real values in
	// finalCommit before the header is rewritten.
	private long dataLength = 0;
	private long dataOffset = 0;
	private Object destination;
	private DataOutputStream dos = null;
	private int encryptionKeyLength = 0;
	private long encryptionKeyOffset = 0;

	private File f;
	private long filesize;
	private FileOutputStream fos = null;

	private long headerSize = 0;

	private CollaberIdentity identity = null;

	// Stays -1 until a constructor sets 0, 1 or 2.
	short messageType = -1;
	// Only individual messages use this key: it is created in writeIndividualMessageHeader and
	// encoded for the contact in finalCommit.
	private SecretKey new_key;

	private String objectId = null;
	private short priority;
	private long publicSignKeyOffset = 0;

	private long signOffset = 0;
	private String source;
	ICollaberSpace space = null;
	private Date validity;
	private SpaceKey keyToUse;
	private CollaberData data;
	public IMember[] members;
	public long sequence;

	// Individual message to a contact inside a space (type 1); the destination is the contact's ID
	// string and the object ID comes from SecureUtils.createID().
	public OutgoingProtocolData(CollaberIdentity id, ICollaberSpace sp,
			IContact con, short priority, Date validity, CollaberData data) {
		messageType = 1;
		objectId = SecureUtils.createID();
		identity = id;
		source = id.getID();
		space = sp;
		contact = con;
		destination = con.getID();
		this.priority = priority;
		this.validity = validity;
		this.data = data;

	}

	// Group message (type 2) under a caller-given object ID and version; members are read from the
	// space once, here.
	public OutgoingProtocolData(CollaberIdentity identity, ICollaberSpace sp,
			short priority, Date validity, SpaceKey keyToUse,
			CollaberData data, String id, long version) {
		messageType = 2;
		objectId = id;
		this.identity = identity;
		source = identity.getID();
		space = sp;
		this.priority = priority;
		this.validity = validity;
		this.keyToUse = keyToUse;
		destination = sp;
		this.data = data;
		members = sp.getMembers();
		sequence = version;
	}

	// Plain individual message (type 0); the destination is the IContact itself.
	public OutgoingProtocolData(CollaberIdentity id, IContact con,
			short priority, Date validity, CollaberData data) {
		messageType = 0;
		objectId = SecureUtils.createID();
		identity = id;
		source = id.getID();
		contact = con;
		destination = con;
		this.priority = priority;
		this.validity = validity;
		this.data = data;
	}

	// Same as the other group constructor, except the member list is the given array instead of
	// the space's members.
	public OutgoingProtocolData(CollaberIdentity identity, AbstractSpace sp,
			short priority, Date validity, SpaceKey keyToUse,
			CollaberData data, String id, long version, IMember[] mem) {
		messageType = 2;
		objectId = id;
		this.identity = identity;
		source = identity.getID();
		space = sp;
		this.priority = priority;
		this.validity = validity;
		this.keyToUse = keyToUse;
		destination = sp;
		this.data = data;
		members = mem;
		sequence = version;
	}

	// Called only from write() after the payload is written; any exception is logged and the
	// remaining steps are skipped, so the caller gets no error.
	private void finalCommit() {
		try {
			// Closing the cipher stream finishes the last block, so f.length() below counts the
			// full ciphertext.
			cout.close();
			fos.flush();
			fos.close();
			filesize = f.length();
			encryptionKeyOffset = filesize;
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			if (messageType == INDIVIDUAL) {
				PublicKey encKey = contact.getPublicEncrypitonKey();
				byte[] symectric = Security.encode(new_key.getEncoded(), encKey);
				encryptionKeyLength = symectric.length;
				// The signature follows the encoded key and the public signing key follows the
				// signature, with 256 bytes reserved for the signature. Example: a 1134-byte file
				// and a 256-byte encoded key put the key at 1134, the signature at 1390 and the
				// public key at 1646.
				signOffset = filesize + encryptionKeyLength;
				publicSignKeyOffset = signOffset + 256;
				// 54 fixed header bytes plus the two IDs give 134 only when the IDs together take
				// 80 bytes; with a 1134-byte file that makes dataLength 1000 from offset 134.
				headerSize = 134;
				dataLength = (filesize - headerSize);
				dataOffset = headerSize;
				// Rewrites the header in place with the same field order and widths as
				// writeIndividualMessageHeader, so it overwrites exactly the placeholder bytes.
				raf.seek(0);
				raf.writeByte(2);
				raf.writeLong(headerSize);
				raf.write(contact.getID().getBytes());
				raf.write(identity.getID().getBytes());
				raf.writeLong(signOffset);
				raf.writeLong(dataOffset);
				raf.writeLong(dataLength);
				raf.writeLong(encryptionKeyOffset);
				raf.writeInt(encryptionKeyLength);
				raf.writeByte(0);
				raf.writeLong(publicSignKeyOffset);
				raf.seek(encryptionKeyOffset);
				raf.write(symectric);
				Signature sha_rsa = Security.CreateSignature();
				sha_rsa.initSign(identity.getSigningKeys().getPrivate());
				// The signature covers header, ciphertext and encoded key, and reading to the end
				// leaves the pointer there, so the next two writes append the signature and then
				// the public signing key.
				raf.seek(0);
				byte[] b = new byte[4096];
				int length = 0;
				long nsigned = 0;
				do {
					length = raf.read(b);
					if (length != -1) {
						sha_rsa.update(b, 0, length);
						nsigned += length;
					}

				} while (length != -1);
				System.out.println(nsigned);
				System.out.println(raf.getFilePointer());
				byte[] signedData = sha_rsa.sign();
				raf.write(signedData);
				PublicKey pubKey = identity.getPublicSigningKey();
				byte[] signBytes = Security.getBytes(pubKey);
				raf.write(signBytes);
				raf.close();
			} else {
				if (messageType != INDIVIDUALINGROUP) {
					if (messageType == GROUP) {
						// 25 fixed bytes plus the space, sender and key IDs give 145 only when the
						// IDs together take 120 bytes; a 1145-byte file then holds 1000 data bytes
						// and the MAC starts at 1145.
						headerSize = 145;
						dataOffset = 145;
						dataLength = (filesize - headerSize);
						signOffset = dataLength + dataOffset;
						raf.seek(0);
						raf.write(0);
						raf.writeLong(headerSize);
						raf.write(space.getID().getBytes());
						raf.write(source.getBytes());
						raf.write(keyToUse.getID().getBytes());
						raf.writeLong(dataOffset);
						raf.writeLong(dataLength);
						// The HMAC uses the space key's MAC key over header and ciphertext, read
						// in chunks of up to 4096 bytes until signOffset bytes are consumed.
						Mac sha_HMAC = Security.CreateMac();
						SecretKey macKey = keyToUse.getMacKey();
						sha_HMAC.init(macKey);
						long temp2 = signOffset;
						byte[] buffer = new byte[4096];
						raf.seek(0);
						int nsigned = 0;
						while (temp2 > 0) {
							int read = raf.read(buffer, 0, (int) Math.min(
									temp2, 4096));
							temp2 = temp2 - read;
							sha_HMAC.update(buffer, 0, read);
							nsigned += read;
						}
						byte[] group_mac_data = sha_HMAC.doFinal();
						raf.seek(signOffset);
						raf.write(group_mac_data);

						// The signature then covers everything including the MAC and is written
						// directly after it.
						Signature sha_rsa = Security.CreateSignature();
						sha_rsa.initSign(identity.getSigningKeys()
								.getPrivate());
						raf.seek(0);
						byte[] b = new byte[4096];
						int length = 0;
						nsigned = 0;
						do {
							length = raf.read(b);
							if (length != -1) {
								sha_rsa.update(b, 0, length);
								nsigned += length;
							}

						} while (length != -1);
						System.out.println(nsigned);
						System.out.println(raf.getFilePointer());
						byte[] signedData = sha_rsa.sign();
						raf.seek(signOffset + group_mac_data.length);
						raf.write(signedData);
						raf.close();
						// Returning here skips the individual-in-group steps below; any other
						// messageType reaches the throw, which the generic catch logs.
						return;
					}
					throw new Exception("invalid messageType");
				}
				// Individual in group: the same 145-byte header layout with contact, sender and
				// space IDs, and a signature over the whole file appended at its end, with no MAC.
				headerSize = 145;
				dataOffset = 145;
				dataLength = (filesize - headerSize);
				signOffset = dataLength + dataOffset;
				raf.seek(0);
				raf.writeByte(1);
				raf.writeLong(headerSize);
				raf.write(contact.getID().getBytes());
				raf.write(source.getBytes());
				raf.write(space.getID().getBytes());
				raf.writeLong(dataOffset);
				raf.writeLong(dataLength);
				Signature sha_rsa = Security.CreateSignature();
				sha_rsa.initSign(identity.getSigningKeys().getPrivate());
				raf.seek(0);
				byte[] b = new byte[4096];
				int length = 0;
				int nsigned = 0;
				do {
					length = raf.read(b);
					if (length != -1) {
						sha_rsa.update(b, 0, length);
						nsigned += length;
					}

				} while (length != -1);
				byte[] signedData = sha_rsa.sign();
				raf.seek(signOffset);
				raf.write(signedData);
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	public String getID() {
		return this.objectId;
	}

	public short getPriority() {
		return this.priority;
	}

	// Works only after write() has created the file; the length is narrowed to int.
	public int getSize() {
		return (int) this.f.length();
	}

	// Returns the same value as source.
	public String getSource() {
		return this.identity.getID();
	}

	public long getValidity() {
		return this.validity.getTime();
	}

	// Opens ~/.collaber/network/<identity ID>/<objectId> for writing after creating the directory;
	// an existing file with that object ID is replaced. If opening fails, the error is logged and
	// fos and dos stay null.
	private void init() {
		try {
			String path = null;

			StringBuffer sb = new StringBuffer(System.getProperty("user.home"));
			sb.append(FILE_SEPARATOR);
			sb.append(".collaber");
			sb.append(FILE_SEPARATOR);
			sb.append("network");

			sb.append(FILE_SEPARATOR);
			sb.append(identity.getID());
			new File(sb.toString()).mkdirs();

			sb.append(FILE_SEPARATOR);
			sb.append(objectId);
			path = sb.toString();
			f = new File(path);
			fos = new FileOutputStream(f);
			dos = new DataOutputStream(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	@Override
	public boolean isGroup() {
		// Individual-in-group messages return false here even though they belong to a space.
		if (messageType == GROUP) {
			return true;
		}
		return false;
	}

	public void write() {
		// Each header writer also sets cout, so the payload and the fixed string after it are
		// encrypted under the key that header chose.
		init();
		switch (messageType) {
		case INDIVIDUAL:
			writeIndividualMessageHeader();
			break;
		case INDIVIDUALINGROUP:
			writeGroupContextIndividualMessageHeader();
			break;
		case GROUP:
			writeGroupMessageHeader();
			break;
		}
		try {
			CollaberObjectOutputStream oos = new CollaberObjectOutputStream(
					cout);
			oos.writeObject(data);
			oos.writeObject("abcdefghijklmnopqrstuvwzyx");
			// finalCommit reads and rewrites the file, so it must run after both objects are
			// written.
			finalCommit();
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	// The payload key is the recipient's member encryption key in the space, looked up by contact
	// ID.
	private void writeGroupContextIndividualMessageHeader() {
		try {
			dos.writeByte(1);
			dos.writeLong(headerSize);
			dos.write(contact.getID().getBytes());
			dos.write(source.getBytes());
			dos.write(space.getID().getBytes());
			dos.writeLong(dataOffset);
			dos.writeLong(dataLength);
			// Records the bytes written so far, but finalCommit replaces it with 145.
			headerSize = dos.size();
			Member member = (Member) space.getMember(contact.getID());
			SecretKey dataEncKey = member.getEncKey();
			cout = Security.createCipherOutputStream(dataEncKey, dos);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	// The payload is encrypted with the space key's encryption key, and that key's ID goes into
	// the header.
	private void writeGroupMessageHeader() {
		try {
			dos.writeByte(0);
			dos.writeLong(headerSize);
			dos.write(space.getID().getBytes());
			dos.write(identity.getID().getBytes());
			dos.write(keyToUse.getID().getBytes());
			dos.writeLong(dataOffset);
			dos.writeLong(dataLength);
			headerSize = dos.size();
			SecretKey dataEncKey = keyToUse.getEncKey();
			cout = Security.createCipherOutputStream(dataEncKey, dos);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	// Zero placeholders are filled in by finalCommit. The flush puts the plain header in the file
	// before encryption starts, and a new key from Security.createSpaceEncKey() encrypts the
	// payload.
	private void writeIndividualMessageHeader() {
		try {
			dos.write(2);
			dos.writeLong(headerSize);
			dos.write(((IContact) destination).getID().getBytes());
			dos.write(source.getBytes());
			dos.writeLong(signOffset);
			dos.writeLong(dataOffset);
			dos.writeLong(dataLength);
			dos.writeLong(encryptionKeyOffset);
			dos.writeInt(encryptionKeyLength);
			dos.writeByte(0);
			dos.writeLong(publicSignKeyOffset);
			headerSize = dos.size();
			dos.flush();
			new_key = Security.createSpaceEncKey();
			cout = Security.createCipherOutputStream(new_key, dos);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	// The type depends on the constructor: an IContact for individual, the contact ID string for
	// individual-in-group, and the space for group.
	public Object getDestination() {
		return destination;
	}
}
