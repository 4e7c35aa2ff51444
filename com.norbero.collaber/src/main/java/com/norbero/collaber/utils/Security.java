package com.norbero.collaber.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto facade of Collaber, on the JDK providers only.
 * <ul>
 * <li>signatures SHA1withRSA (256 bytes with the 2048 bit identity keys), macs
 * HmacSHA1 (20 bytes)</li>
 * <li>data streams AES/CTR: the output stream first writes its random IV (and,
 * keyed by a password, the PBKDF2 salt) to the underlying stream, the input
 * stream reads them back. Every written byte reaches the stream on flush().</li>
 * <li>space keys AES-192 and HmacSHA1; member keys from a Diffie-Hellman
 * agreement of the members' space keys</li>
 * </ul>
 * Failures are reported as unchecked exceptions.
 */
public class Security {
	private static final String STREAM_CIPHER = "AES/CTR/NoPadding";
	private static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
	private static final int IV_SIZE = 16;
	private static final int SALT_SIZE = 16;
	private static final int PBE_ITERATIONS = 10000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private Security() {
	}

	/**
	 * Makes sure the algorithms Collaber needs are there; the JDK providers
	 * supply all of them.
	 */
	public static void initProvider() {
		try {
			Cipher.getInstance(STREAM_CIPHER);
			Cipher.getInstance(RSA_CIPHER);
			KeyAgreement.getInstance("DH");
			CreateSignature();
			CreateMac();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Signature CreateSignature() {
		try {
			return Signature.getInstance("SHA1withRSA");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Mac CreateMac() {
		try {
			return Mac.getInstance("HmacSHA1");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher streamCipher(int mode, SecretKey key, byte[] iv) {
		try {
			Cipher c = Cipher.getInstance(STREAM_CIPHER);
			c.init(mode, new SecretKeySpec(key.getEncoded(), "AES"),
					new IvParameterSpec(iv));
			return c;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readBytes(InputStream in, int n) {
		byte[] b = new byte[n];
		try {
			new DataInputStream(in).readFully(b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b;
	}

	private static byte[] writeRandom(OutputStream out, int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		try {
			out.write(b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return b;
	}

	public static CipherInputStream createCipherInputStream(SecretKey key,
			InputStream in) {
		byte[] iv = readBytes(in, IV_SIZE);
		return new CipherInputStream(in, streamCipher(Cipher.DECRYPT_MODE,
				key, iv));
	}

	public static CipherOutputStream createCipherOutputStream(SecretKey key,
			OutputStream out) {
		byte[] iv = writeRandom(out, IV_SIZE);
		return new CipherOutputStream(out, streamCipher(Cipher.ENCRYPT_MODE,
				key, iv));
	}

	public static CipherInputStream createCipherInputStream(String password,
			InputStream in) {
		SecretKey key = passwordKey(password, readBytes(in, SALT_SIZE));
		return createCipherInputStream(key, in);
	}

	public static CipherOutputStream createCipherOutputStream(
			String password, OutputStream out) {
		SecretKey key = passwordKey(password, writeRandom(out, SALT_SIZE));
		return createCipherOutputStream(key, out);
	}

	private static SecretKey passwordKey(String password, byte[] salt) {
		try {
			SecretKeyFactory f = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA256");
			byte[] k = f.generateSecret(
					new PBEKeySpec(password.toCharArray(), salt,
							PBE_ITERATIONS, 192)).getEncoded();
			return new SecretKeySpec(k, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes the Diffie-Hellman key pair of this identity in a space. With no
	 * parameters (a new space) a new 2048 bit group is used; members joining
	 * get the space's parameters.
	 */
	public static KeyPair createDHKeyPairForSpace(String spaceId,
			PublicKey signingKey, PublicKey encryptionKey, DHParameterSpec spec) {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("DH");
			if (spec == null) {
				gen.initialize(2048, RANDOM);
			} else {
				gen.initialize(spec, RANDOM);
			}
			return gen.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static SecretKey createSecretKey(byte[] key) {
		return new SecretKeySpec(key, "AES");
	}

	public static SecretKey createSpaceEncKey() {
		byte[] k = new byte[24];
		RANDOM.nextBytes(k);
		return new SecretKeySpec(k, "AES");
	}

	public static SecretKey createSpaceMacKey() {
		try {
			return KeyGenerator.getInstance("HmacSHA1").generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] agree(PrivateKey own, PublicKey other, String digest) {
		try {
			KeyAgreement ka = KeyAgreement.getInstance("DH");
			ka.init(own);
			ka.doPhase(other, true);
			return MessageDigest.getInstance(digest).digest(
					ka.generateSecret());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the AES-192 key shared by the owner of privateKey and the owner
	 *         of publicKey
	 */
	public static SecretKey createSpaceMemberEncKey(PrivateKey privateKey,
			PublicKey publicKey) {
		return new SecretKeySpec(Arrays.copyOf(agree(privateKey, publicKey,
				"SHA-256"), 24), "AES");
	}

	/**
	 * @return the HmacSHA1 key shared by the owner of privateKey and the
	 *         owner of publicKey
	 */
	public static SecretKey createSpaceMemberMacKey(PrivateKey privateKey,
			PublicKey publicKey) {
		return new SecretKeySpec(agree(privateKey, publicKey, "SHA-1"),
				"HmacSHA1");
	}

	private static byte[] rsa(int mode, Key key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance(RSA_CIPHER);
			c.init(mode, key);
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts data (a symmetric key) with an RSA public key.
	 */
	public static byte[] encode(byte[] data, PublicKey key) {
		return rsa(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(PrivateKey key, byte[] data) {
		return rsa(Cipher.DECRYPT_MODE, key, data);
	}

	/**
	 * @return the encoded key (X.509 for public, PKCS#8 for private keys), or
	 *         null for no key
	 */
	public static byte[] getBytes(Key key) {
		return key == null ? null : key.getEncoded();
	}

	/**
	 * @return p, g and l as [int length][bytes] [int length][bytes] [int]
	 */
	public static byte[] getBytes(DHParameterSpec spec) {
		if (spec == null) {
			return null;
		}
		byte[] p = spec.getP().toByteArray();
		byte[] g = spec.getG().toByteArray();
		ByteBuffer bb = ByteBuffer.allocate(12 + p.length + g.length);
		bb.putInt(p.length).put(p).putInt(g.length).put(g).putInt(spec.getL());
		return bb.array();
	}

	/**
	 * Reads what {@link #getBytes(DHParameterSpec)} wrote; trailing bytes are
	 * ignored.
	 * 
	 * @return the parameters, or null if none were stored
	 */
	public static DHParameterSpec getDHParamSpec(byte[] data) {
		if (data == null || data.length < 4) {
			return null;
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		int len = bb.getInt();
		if (len <= 0) {
			return null;
		}
		byte[] p = new byte[len];
		bb.get(p);
		byte[] g = new byte[bb.getInt()];
		bb.get(g);
		return new DHParameterSpec(new BigInteger(p), new BigInteger(g), bb
				.getInt());
	}

	/**
	 * @return the SHA-1 digest of both public keys of a contact
	 */
	public static byte[] getFingerPrint(PublicKey encryptionKey,
			PublicKey signingKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(encryptionKey.getEncoded());
			return md.digest(signingKey.getEncoded());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// Cuts an encoded key (a DER sequence) to its own length: keys are often
	// stored in fixed size, zero padded buffers.
	private static byte[] der(byte[] data) {
		if (data.length < 2 || data[0] != 0x30) {
			return data;
		}
		int len = data[1] & 0xff;
		int head = 2;
		if (len > 0x80) {
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n; i++) {
				len = (len << 8) | (data[2 + i] & 0xff);
			}
			head += n;
		}
		return head + len < data.length ? Arrays.copyOf(data, head + len)
				: data;
	}

	private static boolean empty(byte[] data) {
		if (data == null) {
			return true;
		}
		for (byte b : data) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	private static PublicKey publicKey(String alg, byte[] data) {
		if (empty(data)) {
			return null;
		}
		try {
			return KeyFactory.getInstance(alg).generatePublic(
					new X509EncodedKeySpec(der(data)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the RSA public key of an X.509 encoding (zero padding after it
	 *         is ignored), or null for no data
	 */
	public static PublicKey makeRSAPublicKey(byte[] data) {
		return publicKey("RSA", data);
	}

	public static PublicKey makeDHPublicKey(byte[] data) {
		return publicKey("DH", data);
	}

	public static PrivateKey makeDHPrivateKey(byte[] data) {
		if (empty(data)) {
			return null;
		}
		try {
			return KeyFactory.getInstance("DH").generatePrivate(
					new PKCS8EncodedKeySpec(der(data)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// key for the remembered password in the preferences
	private static SecretKey preferenceKey() {
		try {
			byte[] k = MessageDigest.getInstance("SHA-256").digest(
					("Collaber" + System.getProperty("user.name") + System
							.getProperty("user.home"))
							.getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(Arrays.copyOf(k, 24), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts a password to keep it in the preferences.
	 * 
	 * @return Base64 text; "" for an empty password
	 */
	public static String encryptPassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			OutputStream out = createCipherOutputStream(preferenceKey(), bout);
			out.write(password.getBytes(StandardCharsets.UTF_8));
			out.close();
			return Base64.getEncoder().encodeToString(bout.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the password encrypted by {@link #encryptPassword(String)}, or
	 *         "" if there is none or it cannot be read
	 */
	public static String decryptPassword(String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return "";
		}
		try {
			InputStream in = createCipherInputStream(preferenceKey(),
					new java.io.ByteArrayInputStream(Base64.getDecoder()
							.decode(encrypted)));
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (RuntimeException | IOException e) {
			return "";
		}
	}
}
