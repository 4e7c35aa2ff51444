/*
 * Represents a file held in a DocumentStore, with an id, a file name and a size kept in a saved
 * object. A use count defers deletion: delete while the count is above zero only marks the
 * attachment, and the decrement that brings it to zero then deletes the file. Java serialization
 * carries the content too: writeObject appends size bytes read from the store, and readObject
 * rebuilds that content in the store and adds the attachment to it.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.PlatformObject;

public class Attachment extends PlatformObject implements IAttachment,
		IDataObject {

	private static final long serialVersionUID = 1L;

	private static final String ID = "id";

	private static final String NAME = "name";

	private static final String SIZE = "size";

	String id = null;
	private String filename;
	DocumentStore store;
	private int size;

	private transient ISavedObject obj;

	private transient int useCount = 0;
	private boolean markedDelete = false;

	public Attachment(IDocumentStore store) {
		this.store = (DocumentStore) store;
	}

	/**
	 * Only a new attachment (load false) gets a generated id; with load true the id is left null
	 * for load to fill.
	 */
	public Attachment(IDocumentStore store, boolean load) {
		this.store = (DocumentStore) store;
		if (!load) {
			id = SecureUtils.createID();
		}
	}

	@Override
	public String getID() {
		return id;
	}

	public synchronized void incrementUseCount() {
		useCount++;
	}

	/**
	 * The count never drops below zero, and reaching zero after a deferred delete removes the
	 * file.
	 */
	public synchronized void decrementUseCount() {
		if (useCount > 0) {
			useCount--;
		}
		if (markedDelete && useCount == 0) {
			delete();
		}
	}

	public synchronized void delete() {
		if (useCount == 0) {
			store.deleteAttachmentFile(this);
		} else {
			markedDelete = true;
		}
	}

	// Writes the attachment's content after its fields, gzipped when enabled
	private void writeObject(ObjectOutputStream oout) throws IOException {
		oout.defaultWriteObject();
		byte buff[] = new byte[4096];
		int length = size;
		InputStream in = store.getDocumentStream(this);
		OutputStream out = oout;
		boolean compress = shouldCompress();
		if (compress) {
			out = new GZIPOutputStream(oout, 4096);
		}
		// Copies exactly size bytes in chunks of at most 4096, so a 10000-byte file is read as
		// 4096, 4096 and 1808.
		while (length > 0) {
			int read = in.read(buff, 0, Math.min(length, buff.length));
			out.write(buff, 0, read);
			length = length - read;
		}
		// finish writes the gzip trailer without closing oout, which the rest of the serialization
		// still writes to.
		if (compress) {
			((GZIPOutputStream) out).finish();
		}
		// Releases one use once the content is written, which deletes the file if it was already
		// marked for deletion.
		decrementUseCount();
	}

	private void readObject(ObjectInputStream oin) throws IOException,
			ClassNotFoundException {
		oin.defaultReadObject();
		// Decompression mirrors writeObject, so both methods must agree on shouldCompress.
		boolean compress = shouldCompress();
		InputStream in = oin;
		if (compress) {
			in = new GZIPInputStream(oin, 4096);
		}
		// Rebuilds the content from the rest of the stream first, then adds the attachment to the
		// store.
		store.makeDocument(this, in);
		store.addAttachment(this);
	}

	@Override
	public String getFileName() {
		return filename;
	}

	@Override
	public int getFileSize() {
		return size;
	}

	/**
	 * Writes through to the saved object only once save or load has set it.
	 */
	public void setFileName(String name) {
		this.filename = name;
		if (obj != null) {
			obj.setString(NAME, name);
			obj.commit();
		}
	}

	public void setFileSize(int fileSize) {
		this.size = fileSize;
		if (obj != null) {
			obj.setInt(SIZE, size);
			obj.commit();
		}
	}

	@Override
	public InputStream getStream() {
		return store.getDocumentStream(this);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		obj.setString(ID, id);
		obj.setString(NAME, filename);
		obj.setInt(SIZE, size);
		obj.commit();
	}

	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		id = obj.getString(ID);
		filename = obj.getString(NAME);
		size = obj.getInt(SIZE);
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(ID, (short) 4, null, 1, 50);
		os.add(NAME, (short) 18, null, 1);
		os.add(SIZE, (short) 10, null, 1);
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	private boolean shouldCompress() {
		return true;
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
