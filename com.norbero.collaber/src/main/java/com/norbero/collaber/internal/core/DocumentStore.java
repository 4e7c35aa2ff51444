/*
 * Keeps each attachment's content as an encrypted file named by the attachment's ID, under a
 * per-account (and per-workspace) folder in the user's home directory, and keeps the list of
 * attachments in memory. Writers encrypt through Security's cipher output stream with the store
 * key and add zero bytes to reach a 16-byte multiple. Readers decrypt and cut the output back to
 * the attachment's recorded file size. Once save or load has bound a saved object, every create,
 * add or delete also updates that object's attachments list and commits it; before that, only the
 * in-memory list changes. A static table maps space IDs to store instances.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.FileUtils;
import com.norbero.collaber.utils.Security;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class DocumentStore implements IDocumentStore, IDataObject {

	private static final String ATTACHMENTS = "attachments";
	private static final String STOREKEY = "storekey";
	/**
	 * Cipher block length in bytes; writers pad the plaintext to a multiple of this.
	 */
	private static final int BLOCKSIZE = 16;
	/**
	 * Key for every encrypt and decrypt call. It stays null after the two-argument constructor
	 * until load sets it, and save reads its encoded bytes.
	 */
	private SecretKey accKey = null;
	private File documentRoot = null;
	/**
	 * Saved object bound by save or load; while it is null, list changes stay in memory only.
	 */
	private ISavedObject obj;
	private ArrayList<Attachment> list = new ArrayList<Attachment>();
	private String workspaceID;
	/**
	 * Earlier folder without the account level; getDocumentStream moves a file out of it the first
	 * time that file is read.
	 */
	private File oldDocumentRoot;
	private static Logger LOG = Logger.getLogger(DocumentStore.class);

	/**
	 * Registry of stores by space ID, filled through set and read through get; Hashtable
	 * synchronizes each call.
	 */
	private static Hashtable<String, DocumentStore> map = new Hashtable<String, DocumentStore>();

	/**
	 * Sets the key after the other constructor has worked out and created the folders.
	 */
	public DocumentStore(SecretKey accKey, String workspaceID, String accntID) {
		this(workspaceID, accntID);
		this.accKey = accKey;
	}

	/**
	 * Example: workspace W and account A give the root <user.home>/.collaber/DocumentStore/A/W and
	 * the old root .../DocumentStore/W. With no workspace, the root is .../DocumentStore/A and the
	 * old root is the DocumentStore folder itself. Only the new root is created on disk.
	 */
	public DocumentStore(String workspaceID, String accntID) {

		String root = System.getProperty("user.home") + File.separator
				+ ".collaber" + File.separator + "DocumentStore"
				+ File.separator;

		String oldRoot = null;
		if (workspaceID != null) {
			this.workspaceID = workspaceID;
			oldRoot = root + workspaceID;
			root = root + accntID + File.separator + workspaceID;

		} else {
			oldRoot = root;
			root = root + accntID;
		}

		oldDocumentRoot = new File(oldRoot);
		documentRoot = new File(root);

		if (!documentRoot.exists()) {
			documentRoot.mkdirs();
		}
	}

	/**
	 * @param attachment
	 *            attachment containing all information of the file.
	 * @return a decrypting stream over the stored file, limited to the
	 *         attachment's file size, or null if the file cannot be opened.
	 *         Files still in the old document root are moved to the new one
	 *         first.
	 * 
	 */
	public InputStream getDocumentStream(IAttachment attachment) {

		String id = attachment.getID();

		File file = new File(documentRoot, id);
		// The old copy is deleted only when FileUtils.copyFile reports success. If the file exists
		// in neither folder, opening it below fails and the method returns null.
		if (!file.exists()) {
			File old = new File(oldDocumentRoot, id);
			if (FileUtils.copyFile(old, file)) {
				old.delete();
			}
		}

		try {
			FileInputStream fis = new FileInputStream(file);
			CipherInputStream cin = Security.createCipherInputStream(accKey,
					fis);
			// Limiting to the recorded size hides the zero padding added at write time; for
			// example, a 20-byte document is padded to 32 plaintext bytes and only 20 are
			// returned.
			return new LimitedSizeInputStream(cin, attachment.getFileSize());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return null;
		}
	}

	/**
	 * @param attachment
	 *            Attachment containing all information of the file.
	 * @param stream
	 *            input stream of data. Encrypts the data of the stream into
	 *            the file associated with the attachment.
	 * 
	 */
	public void makeDocument(IAttachment attachment, InputStream stream) {


		String id = attachment.getID();

		File file = new File(documentRoot, id);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			CipherOutputStream cos = Security.createCipherOutputStream(accKey,
					fos);


			int size = 0;
			byte buffer[] = new byte[4096];
			int read = 0;
			// Copies until end of stream and counts the bytes for the padding step. The stream is
			// not closed here, and the attachment's file size is not updated.
			do {
				read = stream.read(buffer);
				if(read != -1){
				cos.write(buffer,0,read);
				size += read;}
			} 
			while (read != -1);


			// pad the data with zeros up to a full cipher block
			int dustSize = BLOCKSIZE - (size % BLOCKSIZE);
			// Example: size 20 gives 16 - 4 = 12 zero bytes, for 32 in total. Sizes 32 and 0 give
			// dustSize 16, so nothing extra is written.
			if (dustSize != BLOCKSIZE) {
				buffer = new byte[dustSize];
				cos.write(buffer);
			}
			cos.flush();
			cos.close();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);

		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}



	}

	/**
	 * Linear search by ID over the in-memory list; returns the first match, or null if none
	 * matches.
	 */
	public Attachment getAttachment(String id) {
		for (int x = 0; x < list.size(); x++) {
			if (list.get(x).getID().equals(id)) {
				return list.get(x);
			}
		}
		return null;
	}

	/**
	 * Creates a new attachment with an empty file.
	 * 
	 * @return the created attachment
	 * 
	 */
	@Override
	public IAttachment createDocument() {

		Attachment attachment = new Attachment(this, false);
		String id = attachment.getID();

		attachment.setFileSize(0);

		// The file is zero-length with no cipher data; the recorded size of 0 means readers return
		// no bytes from it.
		File file = new File(documentRoot, id);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}

		// Removing any equal entry before adding keeps the list from holding the attachment twice.
		list.remove(attachment);
		list.add(attachment);
		if (obj != null) {
			obj.addToList(ATTACHMENTS, attachment);
			obj.commit();
		}
		return attachment;

	}

	/**
	 * @param attachment
	 *            attachment to be saved
	 * @param f
	 *            File to which the decrypted document data must be saved.
	 * @return Success or failure
	 * 
	 */
	@Override
	public boolean saveDocument(IAttachment attachment, File f) {

		String id = attachment.getID();

		File file = new File(documentRoot, id);

		// Any FileNotFoundException or IOException is logged and the method returns false.
		try {
			FileInputStream fis = new FileInputStream(file);
			CipherInputStream cin = Security.createCipherInputStream(accKey,
					fis);

			FileOutputStream fos = new FileOutputStream(f);

			if (fos != null) {

				byte data[] = new byte[4096];
				// Copies exactly the recorded file size in chunks of at most 4096 bytes, so the
				// trailing zero padding never reaches f.
				int toRead = attachment.getFileSize();
				int read = 0;
				while (toRead > 0) {

					read = cin.read(data, 0, Math.min(toRead, data.length));
					fos.write(data, 0, read);
					toRead -= read;

				}


				cin.close();
				fis.close();
				fos.flush();
				fos.close();

				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return false;
		}
		return false;
	}

	/**
	 * @param attachment
	 *            attachment to be deleted. Deletes the corresponding file and
	 *            removes the attachment from the list
	 */
	@Override
	public void deleteAttachment(IAttachment attachment) {

		// Null is ignored. Any other argument must be an Attachment, because it is cast before
		// delete is called.
		if (attachment == null)
			return;

		((Attachment) attachment).delete();
		list.remove(attachment);

		if (obj != null) {
			obj.removeFromList(ATTACHMENTS, attachment);
			obj.commit();
		}

	}

	public SecretKey getSecretKey() {
		return accKey;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		// accKey must be set before saving. Its encoded bytes fill the STOREKEY field, and each
		// listed attachment is added to the saved list before one commit.
		obj.setBytes(STOREKEY, accKey.getEncoded());
		for (Attachment attachment : list) {
			obj.addToList(ATTACHMENTS, attachment);
		}
		obj.commit();
	}

	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		byte[] enc = new byte[24];
		try {
			new DataInputStream(obj.getStream(STOREKEY)).readFully(enc);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			throw new IllegalStateException("Store key could not be read", e);
		}
		// Reads exactly 24 key bytes, which fits the 24-byte STOREKEY field declared in create. If
		// the read fails or comes back short, loading stops with an exception and no key gets
		// built.
		this.accKey = new SecretKeySpec(enc, "AES192");
		obj.getList(ATTACHMENTS, list);
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public IDataObject createChild(String key) {
		// Returns a new Attachment tied to this store, whatever the key.
		return new Attachment(this);
	}

	public void create(IDataStructure os) {
		// Declares the saved layout: STOREKEY holds one 24-byte entry, which load reads back, and
		// ATTACHMENTS holds objects of the Attachment class.
		os.add(STOREKEY, (short) 3, null, 1, new int[] { 24 });
		os.add(ATTACHMENTS, (short) 20, Attachment.class.getName(), 0, new int[0]);
	}

	@Override
	public IDataObject createChild(String name, String key) {
		return null;
	}

	/**
	 * Adds without checking for an existing entry, then persists if a saved object is bound.
	 */
	public void addAttachment(Attachment attachment) {
		this.list.add(attachment);
		if (obj != null) {
			obj.addToList(ATTACHMENTS, attachment);
			obj.commit();
		}
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		// Version 0, paired with the Migrator returned above.
		return 0;
	}

	@Override
	public boolean setContent(IAttachment attachment, File f) {

		String id = attachment.getID();

		File file = new File(documentRoot, id);

		((Attachment) attachment).setFileSize((int) f.length());
		// Taken off the list during the rewrite. It goes back on the list on success, and on
		// failure it goes back on the list and gets committed.
		list.remove(attachment);
		try {
			// perform reading from file input stream (unencrypted)
			FileInputStream fis = new FileInputStream(f);
			// create a file output stream
			FileOutputStream fos = new FileOutputStream(file);
			CipherOutputStream cos = Security.createCipherOutputStream(accKey,
					fos);

			byte data[] = new byte[4096];
			int toRead = (int) f.length();
			// Padding is worked out from the full length up front; for example, 5000 bytes gives
			// 5000 % 16 = 8, so 8 zero bytes follow.
			int dustSize = BLOCKSIZE - (toRead % BLOCKSIZE);
			int read = 0;
			while (toRead > 0) {
				read = fis.read(data, 0, Math.min(toRead, data.length));
				cos.write(data, 0, read);
				toRead -= read;
			}

			if (dustSize != BLOCKSIZE) {
				data = new byte[dustSize];
				cos.write(data);
			}

			fis.close();
			cos.flush();
			cos.close();
			fos.close();

			list.add((Attachment) attachment);
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
		list.add((Attachment) attachment);
		if (obj != null) {
			obj.addToList(ATTACHMENTS, attachment);
			obj.commit();
		}

		return false;
	}

	public void appendDocument(IAttachment attachment, byte[] data) {

		// Opens the file in append mode and starts a fresh cipher stream at its end. No padding is
		// added, and the attachment's file size is left unchanged.
		File file = new File(documentRoot, attachment.getID());

		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			CipherOutputStream cos = Security.createCipherOutputStream(accKey,
					fos);

			cos.write(data);

			cos.flush();
			cos.close();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}

	}

	public IAttachment createDocument(File f) {
		Attachment attachment = new Attachment(this, false);

		String id = attachment.getID();

		attachment.setFileName(f.getName());
		// The long length is cast to int, so the recorded size is only correct for files below
		// 2^31 bytes.
		attachment.setFileSize((int) f.length());

		File file = new File(documentRoot, id);
		try {
			// create a file output stream
			FileOutputStream fos = new FileOutputStream(file);
			CipherOutputStream cos = Security.createCipherOutputStream(accKey,
					fos);

			// perform reading from file input stream (unencrypted)
			FileInputStream fis = new FileInputStream(f);

			byte data[] = new byte[4096];

			int toRead = (int) f.length();
			int dustSize = BLOCKSIZE - (toRead % BLOCKSIZE);
			int read = 0;
			while (toRead > 0) {
				read = fis.read(data, 0, Math.min(toRead, data.length));
				cos.write(data, 0, read);
				toRead -= read;
			}

			if (dustSize != BLOCKSIZE) {
				data = new byte[dustSize];
				cos.write(data);
			}

			fis.close();
			cos.flush();
			cos.close();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
		// The attachment is listed and persisted even if writing its file failed above.
		list.add(attachment);
		if (obj != null) {
			obj.addToList(ATTACHMENTS, attachment);
			obj.commit();
		}
		return attachment;
	}

	@Override
	public IAttachment createDocument(InputStream stream, String fileName) {

		Attachment attachment = new Attachment(this, false);

		String id = attachment.getID();

		attachment.setFileName(fileName);

		File file = new File(documentRoot, id);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			CipherOutputStream cos = Security.createCipherOutputStream(accKey,
					fos);

			int size = 0;
			byte buffer[] = new byte[4096];
			int read = 0;
			do {
				read = stream.read(buffer);
				if(read != -1){
				cos.write(buffer,0,read);
				size += read;}
			} 
			while (read != -1);

			int dustSize = BLOCKSIZE - (size % BLOCKSIZE);
			if (dustSize != BLOCKSIZE) {
				buffer = new byte[dustSize];
				cos.write(buffer);
			}
			cos.flush();
			cos.close();
			fos.close();

			// Size is the number of bytes actually read. It is recorded only after the encrypted
			// file has been written and closed.
			attachment.setFileSize(size);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
		list.add(attachment);
		if (obj != null) {
			obj.addToList(ATTACHMENTS, attachment);
			obj.commit();
		}
		return attachment;
	}

	@Override
	public IAttachment createDocument(String attachmentId, InputStream input,
			String name, int size) {
		// The ID comes from the caller, so it is checked to stay inside documentRoot before any
		// file is opened; a bad ID throws and nothing is listed.
		File file = resolveDocumentFile(attachmentId);

		Attachment attachment = new Attachment(this, true);

		// Replaces the attachment's ID with the caller's, matching the file resolved above.
		attachment.id = attachmentId;
		attachment.setFileName(name);
		attachment.setFileSize(size);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			CipherOutputStream cos = Security.createCipherOutputStream(accKey,
					fos);
			byte data[] = new byte[4096];
			int toRead = size;
			int dustSize = BLOCKSIZE - (toRead % BLOCKSIZE);
			int read = 0;
			// Reads exactly size bytes from input and then closes it; the declared size also
			// decides the padding.
			while (toRead > 0) {
				read = input.read(data, 0, Math.min(toRead, data.length));
				cos.write(data, 0, read);
				toRead -= read;
			}

			if (dustSize != BLOCKSIZE) {
				data = new byte[dustSize];
				cos.write(data);
			}
			input.close();
			cos.flush();
			cos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
		list.add(attachment);
		if (obj != null) {
			obj.addToList(ATTACHMENTS, attachment);
			obj.commit();
		}
		return attachment;
	}

	public void deleteAttachmentFile(Attachment attachment) {
		// Removes only the file; the list and the saved object are not touched here.
		File f = new File(documentRoot, attachment.id);
		f.delete();
	}

	/**
	 * Example: with root /r, ID "a1" resolves to /r/a1 and passes, while "../x" becomes /x and is
	 * rejected. Comparing against the root plus a separator also rejects an ID that resolves to
	 * the root itself. Canonicalization errors are reported as IllegalArgumentException too.
	 */
	private File resolveDocumentFile(String id) {
		if (id == null) {
			throw new IllegalArgumentException("Invalid attachment id");
		}
		File file = new File(documentRoot, id);
		try {
			String rootPath = documentRoot.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(rootPath)) {
				throw new IllegalArgumentException("Invalid attachment id: "
						+ id);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid attachment id: " + id,
					e);
		}
		return file;
	}

	public String getWorkspaceID() {
		return workspaceID;
	}

	/**
	 * Registers a store under a space ID and replaces any earlier one; Hashtable rejects a null ID
	 * or a null store.
	 */
	public static void set(String spaceId, DocumentStore store) {
		map.put(spaceId, store);
	}

	/**
	 * Returns null when no store has been registered for the ID.
	 */
	public static DocumentStore get(String spaceId) {
		return map.get(spaceId);
	}

}
