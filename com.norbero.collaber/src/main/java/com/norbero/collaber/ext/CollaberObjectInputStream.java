/*
 * Reads object streams written by CollaberObjectOutputStream. For each class whose name contains
 * "com.norbero.collaber" it reads the bundle name that annotateClass wrote and loads the class
 * through a CollaberClassLoader for that bundle. It then turns space, document store and
 * attachment placeholders back into live objects from the account given to the constructor.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.DocumentStore;
import com.norbero.collaber.utils.Security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class CollaberObjectInputStream extends ObjectInputStream {

	/**
	 * One class loader per bundle name, reused for later classes of the same bundle within this
	 * stream.
	 */
	private HashMap<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();

	private IAccount acc;

	public CollaberObjectInputStream(InputStream in, IAccount acc) throws IOException {
		super(in);
		this.acc = acc;
		// Without this the stream never calls resolveObject, and placeholders would come back
		// unchanged.
		enableResolveObject(true);
	}

	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		if (name.indexOf("com.norbero.collaber") >= 0) {
			// Reads the length and bytes that annotateClass wrote, so both sides must test class
			// names the same way.
			int len = readInt();
			if (len < 0) {
				throw new StreamCorruptedException("Invalid bundle name length: " + len);
			}
			String bundlename = readBundleName(len);
			Bundle bb = Platform.getBundle(bundlename);
			if (loaders.containsKey(bundlename)) {
				ClassLoader loader = loaders.get(bundlename);
				return Class.forName(name, false, loader);
			} else {
				ClassLoader loader = new CollaberClassLoader(bb);
				loaders.put(bundlename, loader);
				return Class.forName(name, false, loader);
			}
		}
		return super.resolveClass(desc);
	}

	private String readBundleName(int len) throws IOException {
		// Reads in chunks of at most 256 bytes, so a large length never allocates a matching
		// buffer up front; a length of 600 is read as 256, 256 and 88, and 0 gives an empty name.
		byte[] buf = new byte[Math.min(len, 256)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return new String(out.toByteArray());
	}

	@Override
	protected Object resolveObject(Object obj) throws IOException {
		if (obj instanceof CollaberObjectOutputStream.ReplaceObject) {
			CollaberObjectOutputStream.ReplaceObject rep = (CollaberObjectOutputStream.ReplaceObject) obj;
			// Case numbers match SPACE_TYPE and DOCUMENT_STORE_TYPE in ReplaceObject; spaces are
			// looked up under the account's default identity.
			switch (rep.getType()) {
			// space
			case 2:
				return acc.getDefaultIdentity().getSpace(rep.spaceId);
			// document store
			case 3:
				if (rep.spaceId == null) {
					return acc.getDocumentStore();
				} else {
					ISpace sp = acc.getDefaultIdentity().getSpace(rep.spaceId);
					if (sp == null) {
						// With no such space, a new store with a fresh encryption key is made and
						// registered under the space ID.
						DocumentStore store = new DocumentStore(Security.createSpaceEncKey(), rep.spaceId, acc.getID());
						DocumentStore.set(rep.spaceId, store);
						return store;
					} else {
						return sp.getDocumentStore();
					}
				}
			}

		}

		if (obj instanceof CollaberObjectOutputStream.DummyAttachment) {
			CollaberObjectOutputStream.DummyAttachment rep = (CollaberObjectOutputStream.DummyAttachment) obj;
			// Attachments are looked up by ID in the account's own document store.
			return acc.getDocumentStore().getAttachment(rep.id);
		}
		return super.resolveObject(obj);
	}
}
