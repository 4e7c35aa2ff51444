/*
 * One stored revision of a CollaberFile: note, size, modification date, modifier, attachment and
 * version. It is filled by a constructor or by load from an ISavedObject, and save writes the same
 * keys back and commits. Attachments and contacts are resolved through the owning file's tool
 * space, so the file passed to the constructor must be non-null before load, delete or the
 * metadata constructor run.
 */
package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.file.IFileRevision;
import com.norbero.collaber.workspace.file.internal.migrator.Migrator;

import java.util.Date;

public class FileRevision implements IFileRevision, IDataObject {

	/**
	 * Storage keys shared by create, load and save; renaming one breaks reading of records saved
	 * under the old key.
	 */
	private static final String FILE_SIZE = "size";
	private static final String LAST_MODIFIED_DATE = "modifiedon";
	private static final String LAST_MODIFIER_ID = "modifiedby";
	private static final String ATTACHMENT_ID = "attachment";
	private static final String VERSION = "version";
	private static final String NOTE = "note";

	private IAttachment attachment;
	private CollaberFile file;
	private long size;
	private Date lastModifiedDate;
	private IContact lastModifier;
	private int version;
	private ISavedObject obj;
	private String note;

	public FileRevision(CollaberFile file) {
		this.file = file;
	}

	/**
	 * Copies values from file metadata; the modifier is looked up by its ID in the space identity.
	 */
	public FileRevision(CollaberFile file, FileInfo data, int version) {
		this.file = file;
		this.note = data.note;
		this.size = data.getFileSize();
		this.lastModifiedDate = data.lastModifiedDate;
		this.lastModifier = file.getTool().getSpace().getIdentity()
				.getContact(data.lastModifierID);
		this.attachment = data.getAttachment();
		this.version = version;
	}

	public FileRevision(CollaberFile collaberFile, IAttachment newAttachment,
			IContact modifier, Date modifiedDate, int version) {
		this.file = collaberFile;
		// New content revisions store an empty note, not null, and take their size from the new
		// attachment.
		this.note = "";
		this.attachment = newAttachment;
		this.size = newAttachment.getFileSize();
		this.version = version;
		this.lastModifiedDate = modifiedDate;
		this.lastModifier = modifier;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(NOTE, (short) 18, null, 1, 250);
		os.add(FILE_SIZE, (short) 0, null, 1);
		os.add(LAST_MODIFIED_DATE, (short) 6, null, 1);
		os.add(LAST_MODIFIER_ID, (short) 4, null, 1, 50);
		os.add(ATTACHMENT_ID, (short) 4, null, 1, 50);
		os.add(VERSION, (short) 10, null, 1);
	}

	@Override
	public IDataObject createChild(String structureName) {
		return null;
	}

	@Override
	public IDataObject createChild(String structureName, String childName) {
		return null;
	}

	@Override
	public IMigrator getMigrator() {
		// A fresh Migrator with no parent, so only its own step from version 0 to 1 runs.
		return new Migrator();
	}

	@Override
	public int getVersionNumber() {
		return version;
	}

	@Override
	public void load(ISavedObject obj) {
		note = obj.getString(NOTE);
		String attachmentId = obj.getString(ATTACHMENT_ID);
		// The attachment is fetched from the document store by the saved ID, not kept inline in
		// the record.
		attachment = file.getTool().getSpace().getDocumentStore()
				.getAttachment(attachmentId);
		size = obj.getLong(FILE_SIZE);
		lastModifiedDate = obj.getDate(LAST_MODIFIED_DATE);
		lastModifier = file.getTool().getSpace().getIdentity()
				.getContact(obj.getString(LAST_MODIFIER_ID));
		version = obj.getInt(VERSION);
		this.obj = obj;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(NOTE, note);
		obj.setLong(FILE_SIZE, size);
		obj.setDate(LAST_MODIFIED_DATE, lastModifiedDate);
		// Both lastModifier and attachment must be set here, since their IDs are read without a
		// null check.
		obj.setString(LAST_MODIFIER_ID, lastModifier.getID());
		obj.setString(ATTACHMENT_ID, attachment.getID());
		obj.setInt(VERSION, version);
		this.obj = obj;
		obj.commit();
	}

	public IAttachment getAttachment() {
		return attachment;
	}

	@Override
	public Date getModifiedDate() {
		return lastModifiedDate;
	}

	@Override
	public IContact getModifier() {
		return lastModifier;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	public void setNote(String newNote) {
		this.note = newNote;
	}

	public String getNote() {
		return note;
	}

	/**
	 * Only the attachment is removed from the document store; the saved revision record is left in
	 * place.
	 */
	public void delete() {
		file.getTool().getSpace().getDocumentStore()
				.deleteAttachment(attachment);
	}

}
