/*
 * One saved past state of a note: title, content, modifier, modification date, version number and
 * revision note. CollaberNote creates revisions either with all values or empty through
 * createChild, in which case load fills them. save and load use the same six keys; the modifier is
 * stored as an ID and turned back into a contact through the owning note's tool.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.notepad.INoteRevision;
import com.norbero.collaber.workspace.notepad.internal.migrator.Migrator;

import java.util.Date;

/**
 * Implementation of the Note revision connection to the note.
 * 
 * 
 */
public class NoteRevision implements INoteRevision, IDataObject {

	/**
	 * Storage keys; create declares them and save and load read and write them, so they must stay
	 * the same in all three.
	 */
	private static final String REVISION_NOTE = "note";
	private static final String LAST_MODIFIED_DATE = "lastModifiedDate";
	private static final String LAST_MODIFIER_ID = "lastModifier";
	private static final String NOTE_CONTENT = "noteContent";
	private static final String NOTE_NAME = "name";
	private static final String VERSION = "version";

	private String content;
	private String name;
	private Date lastModifiedDate;
	private IContact lastModifier;
	private CollaberNote note;
	private int version;
	private ISavedObject obj;
	private String revisionnote;

	/**
	 * Empty revision for storage to fill through load; note must not be null, because load
	 * resolves the modifier through it.
	 */
	public NoteRevision(CollaberNote note) {
		this.note = note;
	}

	public NoteRevision(CollaberNote note, String name, String content,
			Date modifiedDate, IContact contact, int version) {
		this.note = note;
		this.name = name;
		this.content = content;
		this.lastModifiedDate = modifiedDate;
		this.lastModifier = contact;
		this.version = version;
	}

	@Override
	public String getData() {
		return content;
	}

	@Override
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	@Override
	public IContact getLastModifier() {
		return lastModifier;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getVersionNumber() {
		return version;
	}

	@Override
	public void create(IDataStructure os) {
		// Declares the same six keys that save writes and load reads; the numeric arguments go to
		// the storage structure unchanged.
		os.add(REVISION_NOTE, (short) 18, null, 1, 250);
		os.add(LAST_MODIFIED_DATE, (short) 6, null, 1);
		os.add(LAST_MODIFIER_ID, (short) 4, null, 1, 50);
		os.add(NOTE_CONTENT, (short) 18, null, 1);
		os.add(NOTE_NAME, (short) 18, null, 1);
		os.add(VERSION, (short) 10, null, 1);
	}

	/**
	 * Revisions have no children, so both createChild variants return null.
	 */
	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	@Override
	public IDataObject createChild(String name, String attr) {
		return null;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	/**
	 * Keeps obj for later; the modifier is looked up by its stored ID in the note's space
	 * identity.
	 */
	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		this.revisionnote = obj.getString(REVISION_NOTE);
		this.lastModifiedDate = obj.getDate(LAST_MODIFIED_DATE);
		lastModifier = note.getTool().getSpace().getIdentity()
				.getContact(obj.getString(LAST_MODIFIER_ID));
		this.content = obj.getString(NOTE_CONTENT);
		this.name = obj.getString(NOTE_NAME);
		this.version = obj.getInt(VERSION);
	}

	/**
	 * lastModifier must not be null, since its ID is read; the record is committed at once.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		this.obj = obj;
		obj.setString(REVISION_NOTE, this.revisionnote);
		obj.setDate(LAST_MODIFIED_DATE, this.lastModifiedDate);
		obj.setString(LAST_MODIFIER_ID, lastModifier.getID());
		obj.setString(NOTE_CONTENT, this.content);
		obj.setString(NOTE_NAME, this.name);
		obj.setInt(VERSION, version);
		this.obj.commit();
	}

	/**
	 * The constructors take no revision note, so CollaberNote sets it right after building each
	 * revision.
	 */
	public void setRevisionNote(String revisionnote) {
		this.revisionnote = revisionnote;
	}

	@Override
	public String getRevisionNote() {
		return revisionnote;
	}

}
