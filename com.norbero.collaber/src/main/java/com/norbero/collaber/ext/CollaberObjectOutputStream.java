/*
 * Serializes object graphs for CollaberObjectInputStream to read back. For each class whose name
 * contains "com.norbero.collaber" it writes the owning bundle's symbolic name, found through the
 * OSGi PackageAdmin service. Spaces and document stores are written as ReplaceObject placeholders
 * holding IDs, and in dummy mode attachments become DummyAttachment entries holding only their ID.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.DocumentStore;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

@SuppressWarnings("unchecked")
public class CollaberObjectOutputStream extends ObjectOutputStream {

	/**
	 * When true, attachments are replaced by their IDs instead of being written in full.
	 */
	private boolean dummy;

	@Override
	protected void annotateClass(Class clazz) throws IOException {
		if (clazz.getName().indexOf("com.norbero.collaber") >= 0) {
			// Stays empty when no PackageAdmin service is registered, so a length of 0 and no
			// bytes are written.
			String bundleName = "";
			BundleContext context = CollaberPlugin.getDefault().getContext();
			ServiceReference ref = context.getServiceReference(PackageAdmin.class.getName());
			if (ref != null) {
				PackageAdmin admin = (PackageAdmin) context.getService(ref);
				bundleName = admin.getBundle(clazz).getSymbolicName();
			}
			// Length prefix first, then the bytes; resolveClass reads them in that order.
			writeInt(bundleName.length());
			write(bundleName.getBytes());
		}
	}

	@Override
	protected Object replaceObject(Object obj) throws IOException {
		// Spaces are checked before document stores, so an object that is both is written as a
		// space.
		if (obj instanceof ISpace) {
			return new ReplaceObject((ISpace) obj);
		}
		if (obj instanceof IDocumentStore) {
			return new ReplaceObject((IDocumentStore) obj);
		}
		if (dummy && obj instanceof IAttachment) {
			return new DummyAttachment(((IAttachment) obj).getID());
		}
		// ReplaceObject and DummyAttachment are inner classes holding a reference to this stream,
		// which is not Serializable; writing that reference as null lets the placeholders be
		// serialized.
		if (obj instanceof CollaberObjectOutputStream) {
			return null;
		}
		return obj;
	}

	/**
	 * Placeholder carrying a type code and IDs; replaceObject produces only the space and document
	 * store kinds.
	 */
	class ReplaceObject implements Serializable {

		private static final long serialVersionUID = -5006192747931795970L;

		private static final short ACCOUNT_TYPE = 0;

		private static final short IDENTITY_TYPE = 1;

		private static final short SPACE_TYPE = 2;

		private static final short DOCUMENT_STORE_TYPE = 3;

		public short type;

		public String identityId;

		public String spaceId;

		public ReplaceObject(IAccount acc) {
			this.type = ACCOUNT_TYPE;
		}

		public ReplaceObject(IIdentity identity) {
			this.type = IDENTITY_TYPE;
			this.identityId = identity.getID();
		}

		public ReplaceObject(ISpace space) {
			this.type = SPACE_TYPE;
			this.identityId = space.getIdentity().getID();
			this.spaceId = space.getID();
		}

		public ReplaceObject(IDocumentStore store) {
			// The store must be a DocumentStore or this cast throws ClassCastException; the space
			// ID comes from its workspace ID.
			DocumentStore dstore = (DocumentStore) store;
			this.spaceId = dstore.getWorkspaceID();
			this.type = DOCUMENT_STORE_TYPE;
		}

		public int getType() {
			return this.type;
		}

	}

	class DummyAttachment implements Serializable {
		String id;

		public DummyAttachment(String id) {
			this.id = id;
		}

	}

	public CollaberObjectOutputStream(OutputStream out) throws IOException {
		this(out, false);
	}

	public CollaberObjectOutputStream(OutputStream out, boolean dummy) throws IOException {
		super(out);
		this.dummy = dummy;
		// Needed for the stream to call replaceObject at all.
		enableReplaceObject(true);
	}

}
