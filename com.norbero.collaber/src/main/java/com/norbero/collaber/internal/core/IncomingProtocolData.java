/*
 * Reads a received protocol message stored as a file, checks its MAC and signature, decrypts its
 * payload and deserializes one object from it. read() opens the file twice: a sequential
 * DataInputStream parses the header, and a RandomAccessFile seeks to the signature trailer and
 * re-reads the signed prefix. The first byte picks one of three header readers. Each reader fills
 * shared fields such as source, dataOffset, dataLength and signOffset, and leaves cin as a cipher
 * stream over the payload. read() then caps that stream at dataLength and passes it to
 * CollaberObjectInputStream, so the header readers depend on in and raf having been opened by
 * read() first.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.ext.CollaberObjectInputStream;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.internal.net.IProtocolData;
import com.norbero.collaber.utils.Security;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

public class IncomingProtocolData {

	private Logger LOG = Logger.getLogger(IncomingProtocolData.class);

	/**
	 * Delivers at most size bytes from the wrapped stream. pos counts the bytes actually returned,
	 * and once it reaches size every read reports end of stream.
	 */
	public class LimitedInputStream extends InputStream {
		private InputStream stream;
		private int size;
		private int pos;

		/**
		 * The length is cast to int, so the limit holds as given only for lengths that fit in an
		 * int.
		 */
		public LimitedInputStream(InputStream in, long length) {
			size = (int) length;
			stream = in;
		}

		@Override
		public int available() throws IOException {
			// Reports the bytes left under the limit, not what the wrapped stream has buffered.
			if (pos >= size) {
				return 0;
			}
			return size - pos;
		}

		@Override
		public void close() throws IOException {
			stream.close();
		}

		@Override
		public synchronized void mark(int readlimit) {
			stream.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			// Returns false even though mark and reset are forwarded, so callers that check first
			// will not rely on them.
			return false;
		}

		@Override
		public int read() throws IOException {
			if (pos >= size) {
				return -1;
			}
			// pos advances only when a real byte arrives, so an early end of the wrapped stream
			// leaves the count unchanged.
			int ret = stream.read();
			if (ret != -1) {
				pos++;
			}
			return ret;
		}

		@Override
		public int read(byte[] b) throws IOException {
			if (pos >= size) {
				return -1;
			}
			int len;
			// Clamps the request to the remaining quota. For example, with size 100, pos 90 and a
			// 4096-byte array, at most 10 bytes are requested.
			if (b.length > size - pos) {
				len = size - pos;
			} else {
				len = b.length;
			}
			int ret = stream.read(b, 0, len);
			if (ret != -1) {
				pos += ret;
			}
			return ret;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (pos >= size) {
				return -1;
			}
			// Same clamp as above, with the caller's offset kept.
			if (len > size - pos) {
				len = size - pos;
			}
			int ret = stream.read(b, off, len);
			if (ret != -1) {
				pos += ret;
			}
			return ret;
		}

		@Override
		public synchronized void reset() throws IOException {
			stream.reset();
		}

		@Override
		public long skip(long n) throws IOException {
			// Skipped bytes are passed straight through and are not added to pos, so they do not
			// count toward the limit.
			return stream.skip(n);
		}
	}

	public static final String FILE_SEPARATOR = System
			.getProperty("file.separator");

	private String objectId;
	private int binaryIndex;
	private String source;
	private String destination;
	/**
	 * Absolute file offset where the trailer with the MAC or signature begins.
	 */
	private long signOffset;
	/**
	 * Absolute file offset of the encrypted payload. The readers skip dataOffset - headersize
	 * bytes, which lands there when headersize equals the header bytes already consumed.
	 */
	private long dataOffset;
	private long dataLength;
	private boolean hasPublicSignKey;
	private long publicSignKeyOffset;
	private long encryptionKeyOffset;
	private int encryptionKeyLength;
	private int binaryCount;
	private CollaberIdentity identity;
	private int fileNo = 0;
	/**
	 * Seekable second handle on the same file, so signature checks can jump around without moving
	 * in.
	 */
	RandomAccessFile raf;
	private File file = null;
	private boolean closed;
	private FileInputStream fis;
	private String srcDevice;
	private String groupId;
	private ICollaberSpace space;
	private SpaceKey keyToUse;
	private DataInputStream in;
	private CipherInputStream cin;
	/**
	 * Only the two group-style readers store into this field; the individual reader uses a local
	 * instead.
	 */
	private long headersize;

	/**
	 * Builds the path user.home/.collaber/network/<identity id>/<object id>. The file is opened
	 * only later, in read().
	 */
	public IncomingProtocolData(CollaberIdentity id, IProtocolData data) {
		objectId = data.getID();
		String path = null;

		StringBuffer sb = new StringBuffer(System.getProperty("user.home"));
		sb.append(FILE_SEPARATOR).append(".collaber").append(FILE_SEPARATOR)
				.append("network").append(FILE_SEPARATOR).append(id.getID())
				.append(FILE_SEPARATOR).append(objectId);
		path = sb.toString();
		file = new File(path);
		identity = id;
	}

	/**
	 * Compares byte by byte and returns false on a length mismatch or at the first differing byte.
	 */
	private boolean compare(byte[] newMac, byte[] mac) {
		if (newMac.length != mac.length) {
			System.out.println("Invalid lenghts");
			return false;
		}
		for (int i = 0; i < mac.length; i++) {
			if (newMac[i] != mac[i]) {
				return false;
			}
		}
		return true;
	}

	Object read() throws CollaberSecurityException, NoSuchSpaceException,
			OutOfSyncException, IOException, ClassNotFoundException {
		try {
			fis = new FileInputStream(file);
			raf = new RandomAccessFile(file, "r");
			in = new DataInputStream(fis);
			in.mark(500 * 1024 * 1024);
			byte msgType = in.readByte();

			// 2: individual message, 1: individual message in group context,
			// anything else: group message
			if (msgType == 2) {
				readIndividualMsgHeader();
			} else if (msgType == 1) {
				readIndividualMsgHeaderInGroupContext();
			} else {
				readGroupMsgHeader();
			}
			// Counts decrypted bytes, so the object reader sees at most dataLength bytes of
			// plaintext.
			LimitedInputStream lin = new LimitedInputStream(cin, dataLength);
			CollaberObjectInputStream oin = new CollaberObjectInputStream(lin,
					identity.getAccount());
			Object obj = oin.readObject();
			oin.close();
			cin.close();
			raf.close();
			fis.close();
			return obj;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cin != null) {
				try {
					cin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void readGroupMsgHeader() throws IOException,
			NoSuchSpaceException, OutOfSyncException,
			CollaberSecurityException {
		// The header starts right after the type byte: header size, three 40-byte ids, then two
		// longs.
		headersize = in.readLong();
		// group id
		byte[] temp = new byte[40];
		in.read(temp);
		// The 40-byte fields are decoded with the platform charset and not trimmed, so lookups use
		// the full 40-character text.
		groupId = new String(temp);
		// source
		in.read(temp);
		source = new String(temp);
		in.read(temp);
		String keyid = new String(temp);

		dataOffset = in.readLong();
		dataLength = in.readLong();
		// The trailer follows the payload directly. For example, headersize 145 and dataLength
		// 1000 give signOffset 1145.
		signOffset = headersize + dataLength;

		// Resolves the space by groupId, then the sender as a member, then the key by keyid. A
		// missing space or member raises NoSuchSpaceException; a missing key raises
		// OutOfSyncException.
		space = identity.getSpace(groupId);
		if (space == null) {
			throw new NoSuchSpaceException("Invalid received data");
		}
		Member member = (Member) space.getMember(source);
		if (member == null) {
			throw new NoSuchSpaceException("Invalid received data");
		}
		keyToUse = space.getKey(keyid);
		if (keyToUse == null) {
			throw new OutOfSyncException("Invalid received data");
		}

		SecretKey encKey = keyToUse.getEncKey();
		SecretKey groupMacKey = keyToUse.getMacKey();
		SecretKey memberMacKey = member.getMacKey();
		memberMacKey.getEncoded();
		Mac sha_HMAC = Security.CreateMac();

		// Verify if group signature is ok
		byte[] groupMac = new byte[20];
		raf.seek(signOffset);
		raf.read(groupMac);
		byte[] memberSignature = new byte[256];
		raf.seek(signOffset + 20);
		raf.read(memberSignature);
		try {
			// The HMAC covers file bytes from 0 up to signOffset, using the group key's MAC key.
			sha_HMAC.init(groupMacKey);
			long remaining = signOffset;
			byte[] buff = new byte[4096];
			int nsigned = 0;
			raf.seek(0);
			while (remaining > 0) {
				int chunkSize = (int) Math.min(remaining, 4096);
				int bytesRead = raf.read(buff, 0, chunkSize);
				remaining -= bytesRead;
				sha_HMAC.update(buff, 0, bytesRead);
				nsigned += bytesRead;
			}
			byte[] newmac = sha_HMAC.doFinal();
			if (!compare(newmac, groupMac)) {
				throw new Exception("Invalid groupMac");
			}

			// Verify if Member signature is OK
			Signature sha_rsa = Security.CreateSignature();
			PublicKey publicSignKey = member.getContact()
					.getPublicSigningKey();
			sha_rsa.initVerify(publicSignKey);
			raf.seek(0);
			// The member signature covers the same prefix plus the HMAC bytes. With signOffset
			// 1145 that is 1165 bytes.
			remaining = signOffset + newmac.length;
			buff = new byte[4096];
			nsigned = 0;
			while (remaining > 0) {
				int bytesRead = raf.read(buff, 0,
						(int) Math.min(remaining, 4096));
				remaining -= bytesRead;
				sha_rsa.update(buff, 0, bytesRead);
				nsigned += bytesRead;
			}
			System.out.println("Total Verified" + nsigned);
			if (!sha_rsa.verify(memberSignature)) {
				throw new Exception("Invalid signature");
			}
		} catch (Exception e) {
			throw new CollaberSecurityException(e);
		}
		in.skip(dataOffset - headersize);
		// The payload is decrypted with the group key's encryption key selected by keyid.
		cin = Security.createCipherInputStream(encKey, in);
	}

	private void readIndividualMsgHeader() throws IOException,
			CollaberSecurityException {
		// This header carries explicit offsets for the signature, payload, wrapped key and,
		// optionally, the sender's public key.
		long headersize = in.readLong();
		// destination
		byte[] temp = new byte[40];
		in.read(temp);
		destination = new String(temp);
		// source
		byte[] temp1 = new byte[40];
		in.read(temp1);
		source = new String(temp1);

		signOffset = in.readLong();
		dataOffset = in.readLong();
		dataLength = in.readLong();
		encryptionKeyOffset = in.readLong();
		encryptionKeyLength = in.readInt();
		// The flag byte counts as set only when it is 0; only then does the public-key offset
		// follow.
		hasPublicSignKey = in.readByte() == 0;
		if (hasPublicSignKey) {
			publicSignKeyOffset = in.readLong();
		}

		// Verify
		CollaberContact con = identity.getContact(source);

		Signature sha_rsa = Security.CreateSignature();
		byte[] sig = new byte[256];
		raf.seek(signOffset);
		raf.read(sig);

		PublicKey publicSignKey = null;
		// A known contact's signing key is used. Otherwise the key is read from
		// publicSignKeyOffset to the end of the file.
		if (con != null) {
			publicSignKey = con.getPublicSigningKey();
			Security.getBytes(publicSignKey);
		} else {
			byte[] signKey = new byte[(int) (raf.length() - publicSignKeyOffset)];
			raf.seek(publicSignKeyOffset);
			raf.read(signKey);
			publicSignKey = Security.makeRSAPublicKey(signKey);
		}
		Security.getBytes(publicSignKey);

		try {
			sha_rsa.initVerify(publicSignKey);
			raf.seek(0);
			// The signature covers headersize + dataLength + encryptionKeyLength bytes from the
			// start of the file.
			long remaining = dataLength + headersize + encryptionKeyLength;
			byte[] buff = new byte[4096];
			long nsigned = 0;
			while (remaining > 0) {
				int bytesRead = raf.read(buff, 0,
						(int) Math.min(remaining, 4096));
				remaining -= bytesRead;
				sha_rsa.update(buff, 0, bytesRead);
				nsigned += bytesRead;
			}
			if (!sha_rsa.verify(sig)) {
				throw new Exception("Invalid signature");
			}
		} catch (Exception e) {
			throw new CollaberSecurityException(e);
		}

		// The wrapped symmetric key is read from its own offset before it is decrypted.
		byte[] encKey = new byte[encryptionKeyLength];
		raf.seek(encryptionKeyOffset);
		raf.read(encKey);

		// Decrypt the symmetric key with the private encryption key
		byte[] symectric = Security.decrypt(identity.getEncryptionKeys()
				.getPrivate(), encKey);
		raf.close();
		in.skip(dataOffset - headersize);
		SecretKey skey = Security.createSecretKey(symectric);

		// Failures here are logged rather than propagated to read().
		try {
			cin = Security.createCipherInputStream(skey, in);
			if (cin == null) {
				throw new NullPointerException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception :", e);
		}
	}

	/**
	 * Uses the sender member's own encryption key instead of a space key, and checks only the RSA
	 * signature, with no group HMAC.
	 */
	private void readIndividualMsgHeaderInGroupContext() throws IOException,
			NoSuchSpaceException, OutOfSyncException,
			CollaberSecurityException {
		headersize = in.readLong();
		// Individual
		byte[] temp = new byte[40];
		in.read(temp);
		destination = new String(temp);
		// source
		in.read(temp);
		source = new String(temp);
		// group id
		in.read(temp);
		groupId = new String(temp);

		dataOffset = in.readLong();
		dataLength = in.readLong();
		// Same layout rule as group messages: the signature starts right after the payload.
		signOffset = headersize + dataLength;

		// Fetch from headerand verify authenticity of members
		space = identity.getSpace(groupId);
		if (space == null) {
			throw new NoSuchSpaceException("Invalid received data");
		}
		Member member = (Member) space.getMember(source);
		if (member == null) {
			throw new NoSuchSpaceException("Invalid received data");
		}

		SecretKey encKey = member.getEncKey();

		byte[] memberSignature = new byte[256];
		raf.seek(signOffset);
		raf.read(memberSignature);

		// Verify if Member signature is OK
		Signature sha_rsa = Security.CreateSignature();
		PublicKey publicSignKey = member.getContact().getPublicSigningKey();
		try {
			sha_rsa.initVerify(publicSignKey);
			raf.seek(0);
			// The signature covers every byte from the file start up to signOffset.
			long remaining = signOffset;
			byte[] buff = new byte[4096];
			int nsigned = 0;
			while (remaining > 0) {
				int bytesRead = raf.read(buff, 0,
						(int) Math.min(remaining, 4096));
				remaining -= bytesRead;
				sha_rsa.update(buff, 0, bytesRead);
				nsigned += bytesRead;
			}
			if (!sha_rsa.verify(memberSignature)) {
				throw new Exception("Invalid signature");
			}
		} catch (Exception e) {
			throw new CollaberSecurityException(e);
		}
		in.skip(dataOffset - headersize);
		cin = Security.createCipherInputStream(encKey, in);
	}
}
