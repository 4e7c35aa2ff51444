/*
 * Keeps one note of a notepad tool: a generated ID, title, body text, version counter and a list
 * of at most ten earlier revisions, and keeps them in step between local edits, storage and other
 * members. A local save(String) turns the previous name and content into a NoteRevision, raises
 * the version, puts the current state as NoteData into a NOTE_CHANGED command, stores and sends
 * that command through the tool, writes all fields and tells the tool. Commands from others come
 * in through processCommand, which applies renames itself and passes content changes to
 * processNoteChanged. Edit rights come from the tool's edit-any or edit-own permissions.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INoteRevision;
import com.norbero.collaber.workspace.notepad.INotepadTool;
import com.norbero.collaber.workspace.notepad.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The internal implementation of a note.
 * 
 * This class generates notifications for alert manager. Hence, it is marked as
 * an alert provider.
 * 
 */
public class CollaberNote extends ExtendableSpaceObject implements
		INote, IAlertProvider {

	/**
	 * Connected Tool
	 */
	private NotepadTool tool;

	/**
	 * The Note ID. This is unique per note, but generated automatically. The
	 * display name may be the same within this note Tool.
	 */
	private String noteId;

	/**
	 * The name (title) of this note.
	 */
	private String name;

	/**
	 * List of revision of this Note
	 */
	private ArrayList<NoteRevision> revisions = new ArrayList<NoteRevision>();

	/**
	 * Note version
	 */
	private int version = 0;

	/**
	 * Title before the last setName on a stored note, or the title as loaded; save(String) puts it
	 * into the revision it creates.
	 */
	private String oldName;

	/**
	 * Body before the last setContent on a stored note, or the body as loaded; save(String) puts
	 * it into the revision it creates.
	 */
	private String oldContent;

	/**
	 * The text content (body) of this note.
	 */
	private String content = "";

	// Commands
	private static final short NOTE_CHANGED = 202;

	private Logger LOG = Logger.getLogger(CollaberNote.class);

	/**
	 * Command code that processCommand handles by replacing only the name with arg1, without
	 * creating a revision.
	 */
	private static final short NOTE_NAME_CHANGED = 201;

	/**
	 * Keys under which save and load keep each field; create declares the same keys, so renaming
	 * one changes the stored layout.
	 */
	public static final String NOTE_ID = "noteId";
	public static final String NOTE_NAME = "name";
	public static final String NOTE_CONTENT = "content";
	public static final String REVISIONS = "revisions";
	public static final String NOTE_VERSION = "noteversion";
	/**
	 * Revision note that came with the current state; it is attached to the next revision made
	 * from that state, so each revision keeps the note given with its own version.
	 */
	private String revisionName = "";

	public static final String REVISION_NAME = "revisionName";

	/**
	 * A null name becomes an empty string, and a fresh ID is generated, so two notes with the same
	 * title still differ.
	 */
	public CollaberNote(NotepadTool tool, String name) {
		super(tool.getSpace(), true);
		this.tool = tool;
		if (name != null) {
			this.name = name;
		} else {
			this.name = "";
		}

		noteId = SecureUtils.createID();
	}

	/**
	 * Keeps the ID from the info, so the rebuilt note has the same identity as the note the info
	 * was taken from.
	 */
	public CollaberNote(NoteInfo info, NotepadTool tool) {
		super(tool.getSpace(), info);
		this.tool = tool;
		this.name = info.Name;
		this.content = info.content;
		this.noteId = info.id;
	}

	/**
	 * Only the tool is set; ID and name stay null and content stays empty until load fills them.
	 */
	public CollaberNote(NotepadTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	/**
	 * Name and content come from the archive, but a new ID is generated, so the result is a
	 * separate note.
	 */
	public CollaberNote(NotepadTool tool, NoteDataArchive metadata) {
		super(tool.getSpace(), metadata);
		this.tool = tool;
		this.name = metadata.name;
		this.content = metadata.content;
		noteId = SecureUtils.createID();
	}

	/**
	 * Superclass fields are written first, then every field of this note; each in-memory revision
	 * is passed to addToList before the commit.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(NOTE_ID, noteId);
		obj.setString(NOTE_NAME, name);
		obj.setString(NOTE_CONTENT, content);
		obj.setInt(NOTE_VERSION, version);
		for (INoteRevision rev : revisions) {
			obj.addToList(REVISIONS, rev);
		}
		obj.setString(REVISION_NAME, revisionName);
		obj.commit();
	}

	/**
	 * oldName and oldContent start equal to the loaded values, so a first save(String) records the
	 * loaded state as its revision; revisions are filled into the existing list through
	 * createChild.
	 */
	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		this.noteId = obj.getString(NOTE_ID);
		name = obj.getString(NOTE_NAME);
		content = obj.getString(NOTE_CONTENT);
		version = obj.getInt(NOTE_VERSION);
		obj.getList(REVISIONS, revisions);
		revisionName = obj.getString(REVISION_NAME);
		oldName = name;
		oldContent = content;
	}

	/**
	 * Storage calls this for child list entries; REVISIONS entries become NoteRevision objects
	 * bound to this note, which their load needs to resolve the modifier contact.
	 */
	@Override
	public IDataObject createChild(String name) {
		if (name.equals(REVISIONS)) {
			return new NoteRevision(this);
		}
		return super.createChild(name);
	}

	/**
	 * Declares the stored layout with the same six keys that save and load use; the numeric
	 * arguments go to the storage structure unchanged.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(NOTE_NAME, (short) 18, null, 1);
		os.add(NOTE_CONTENT, (short) 18, null, 1);
		os.add(NOTE_ID, (short) 4, null, 0, 50);
		os.add(NOTE_VERSION, (short) 10, null, 1);
		os.add(REVISIONS, (short) 20, NoteRevision.class.getName(),
				0);
		os.add(REVISION_NAME, (short) 18, null, 0);
	}

	/**
	 * Returns the size of the content of this note.
	 */
	public long getNoteSize() {
		// Counts Java chars, not bytes; for example "hello" gives 5.
		return content.length();
	}

	/**
	 * Returns the size of the content of this note as a string.
	 */
	public String getNoteSizeAsString() {
		return Long.toString(content.length());
	}

	public String getContent() {
		return content;
	}

	public int getNoteVersion() {
		return version;
	}

	public synchronized void setContent(String newContent) {
		// A note that is not stored yet takes the value without a permission check.
		if (obj == null) {
			content = newContent;
			oldContent = content;
		} else {
			// Without edit permission the call leaves content unchanged and reports nothing; with
			// it, oldContent keeps the previous text for the next revision.
			if (checkModifyPermission()) {
				oldContent = content;
				content = newContent;
			}
		}
	}

	/**
	 * Checks weather the user have the permission to Modify this note or not.
	 * 
	 * @return
	 */
	private boolean checkModifyPermission() {
		return checkModifyPermission(tool.getSpace().getIdentityMember());
	}

	/**
	 * Edit-any permission is checked first; otherwise the member must both own the note and hold
	 * edit-own permission.
	 */
	private boolean checkModifyPermission(IMember mem) {
		if (tool.getPermission(NotepadTool.PERMISSION_EDIT_ANY_NOTE).check(mem)) {
			return true;
		}
		if (isOwner(mem)
				&& tool.getPermission(NotepadTool.PERMISSION_EDIT_OWN_NOTE)
						.check(mem)) {
			return true;
		}
		return false;
	}

	public String getName() {
		return name;
	}

	public synchronized void setName(String title) {
		// A note that is not stored yet takes the value without a permission check.
		if (obj == null) {
			name = title;
			// A note not yet stored also records the local identity and current time, which the
			// first revision snapshot will carry.
			lastModifier = tool.getSpace().getIdentityMember().getContact();
			lastModifiedDate = new Date(System.currentTimeMillis());
			oldName = title;
		} else {
			if (checkModifyPermission()) {
				oldName = name;
				name = title;
			}
		}
	}

	public String getId() {
		return noteId;
	}

	public NoteInfo getNoteInfo() {
		return new NoteInfo(this);
	}

	public INotepadTool getTool() {
		return tool;
	}

	/**
	 * Order matters: the revision is built from oldName, oldContent and the previous modifier,
	 * date and version before they change, and gets the previous revisionName while the new note
	 * becomes current. For example, at version 3 a save stores revision 3 and the note becomes
	 * version 4. obj must already be set, since the transaction runs on it.
	 */
	public synchronized void save(String revisionNote) {
		NoteRevision revision = new NoteRevision(this, oldName, oldContent,
				lastModifiedDate, lastModifier, version);
		revision.setRevisionNote(revisionName);
		revisionName = revisionNote;
		getRevisionList().add(revision);
		checkAndDeleteOldRevisions();
		lastModifiedDate = new Date(System.currentTimeMillis());
		lastModifier = tool.getSpace().getIdentityMember().getContact();
		version++;
		// Taken after the version bump and modifier change, so receivers get the new version
		// number and the local member as modifier.
		NoteData data = new NoteData(this);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), NOTE_CHANGED,
				revisionNote, null);
		cmd.next = data;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		// Command, field writes and commit all happen inside one transaction; listeners are told
		// only after the commit.
		save(obj, tool);
		obj.commitTransaction();
		notifyModification(PROPERTY_CONTENT, getIdentityMember().getContact());
	}

	/**
	 * If the incoming version is higher than ours, or the sender is the same contact as our last
	 * modifier, the current state becomes a revision and the incoming state replaces it. Otherwise
	 * the incoming state is only kept as a revision and the local content stays. For example,
	 * local version 5 with incoming 6 replaces; incoming 5 from another contact is stored as
	 * revision 5. Either way the version rises by one.
	 */
	private void processNoteChanged(Command data, IMember mem) {
		NoteData noteData = (NoteData) data.next;
		if (noteData == null) {
			LOG.info("NoteData is null for processing note changed event");
			return;
		}
		if (checkModifyPermission(mem)) {
			LOG.info("Processing note changed event");
			IContact modifier = getTool().getSpace().getIdentity()
					.getContact(noteData.modifierId);
			NoteRevision revision;
			if (noteData.version > version
					|| getTool()
							.getSpace()
							.compareContacts(modifier, lastModifier)) {
				revision = new NoteRevision(this, name, content,
						lastModifiedDate, lastModifier, version);
				revision.setRevisionNote(revisionName);
				getRevisionList().add(revision);
				obj.addToList(REVISIONS, revision);
				checkAndDeleteOldRevisions();
				name = noteData.name;
				content = noteData.content;
				lastModifiedDate = noteData.modifiedDate;
				lastModifier = modifier;
				revisionName = data.arg1;
			} else {
				revision = new NoteRevision(this, noteData.name,
						noteData.content, noteData.modifiedDate, modifier,
						version);
				revision.setRevisionNote(data.arg1);
				getRevisionList().add(revision);
				obj.addToList(REVISIONS, revision);
				checkAndDeleteOldRevisions();
			}
			version++;
			save(obj, tool);
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(INote.ALERT_EVENT_MODIFIED,
							200, this, this);
			notifyModification(PROPERTY_CONTENT, mem.getContact());
		}
	}

	/**
	 * Recreates the list when it is null, so callers can add without a null check.
	 */
	private ArrayList<NoteRevision> getRevisionList() {
		if (revisions == null) {
			revisions = new ArrayList<NoteRevision>();
		}
		return revisions;
	}

	@Override
	public synchronized boolean sendExtentionData(IExtentionData data,
			short priority, Date validity) {
		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Every change report in this class (save, revert, rename, read state) goes through the tool's
	 * toolObjectModified.
	 */
	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	@Override
	public String getID() {
		return noteId;
	}

	@Override
	public String getData() {
		return content;
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] { ALERT_EVENT_MODIFIED };
	}

	/**
	 * Stores the read flag as 1 or 0 under "isRead" and commits at once, so obj must be set; the
	 * change is reported as "read_unread" by the local identity.
	 */
	public synchronized void setReadIndirect(boolean read) {
		isRead = read;
		obj.setInt("isRead", read ? 1 : 0);
		obj.commit();
		notifyModification("read_unread", getTool().getSpace()
				.getIdentityContact());
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	/**
	 * Reports one more than the superclass version; getMigrator wraps the superclass migrator in
	 * this module's Migrator.
	 */
	@Override
	public int getVersion() {
		return super.getVersion() + 1;
	}

	/**
	 * The superclass gets the command first; only if it does not handle it are this note's codes
	 * tried, and unknown codes return false.
	 */
	@Override
	public boolean processCommand(Command data, IMember mem) {
		if (super.processCommand(data, mem)) {
			return true;
		}
		switch (data.command) {
		case NOTE_NAME_CHANGED:
			LOG.info("processing Note name changed");
			if (checkModifyPermission(mem)) {
				this.name = data.arg1;
				save(obj, tool);
				notifyModification(INote.PROPERTY_INFO, mem.getContact());
			}
			break;
		case NOTE_CHANGED:
			processNoteChanged(data, mem);
			// The note is marked unread after any NOTE_CHANGED, even when processNoteChanged
			// returned early for missing data or permission.
			setRead(false);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	/**
	 * Only NOTE_CHANGED gets a payload: a fresh NoteData snapshot of the current state; other
	 * commands get null.
	 */
	@Override
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case NOTE_CHANGED:
			return new NoteData(this);
		default:
			break;
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {

	}

	/**
	 * Returns a new array on each call, so callers cannot change the list through it, though the
	 * revision objects themselves are shared.
	 */
	@Override
	public INoteRevision[] getRevisions() {
		if (revisions == null) {
			return new INoteRevision[0];
		}
		return revisions.toArray(new INoteRevision[revisions.size()]);
	}

	/**
	 * Same steps as save(String), but the current name and content become the new revision and the
	 * chosen revision's name and content become current. For example, at version 7 reverting to
	 * revision 4 stores revision 7, restores the text of 4 and moves to version 8. Without
	 * permission nothing happens and this code throws nothing.
	 */
	@Override
	public void revertTo(INoteRevision rev, String revisionnote)
			throws InsufficientPermissionException {
		if (checkModifyPermission()) {
			NoteRevision revision = new NoteRevision(this, name, content,
					lastModifiedDate, lastModifier, version);
			revision.setRevisionNote(revisionName);
			revisionName = revisionnote;
			revisions.add(revision);
			obj.addToList(REVISIONS, revision);
			checkAndDeleteOldRevisions();
			content = rev.getData();
			name = rev.getName();
			lastModifier = tool.getSpace().getIdentityMember().getContact();
			version++;
			lastModifiedDate = new Date(System.currentTimeMillis());
			obj.startTransaction();
			// arg1 carries the revision note, as the receivers read it.
			Command cmd = new Command(getIdentityMember().getID(),
					NOTE_CHANGED, revisionnote, null);
			NoteData data = new NoteData(this);
			cmd.next = data;
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			save(obj, tool);
			obj.commitTransaction();
			notifyModification(PROPERTY_CONTENT, getIdentityMember()
					.getContact());
		}
	}

	/**
	 * Removes from the front, oldest first, until at most ten remain; for example 12 entries lose
	 * the first two. Each removed entry is also dropped from the stored list, so obj must be set.
	 */
	private void checkAndDeleteOldRevisions() {
		while (revisions.size() > 10) {
			NoteRevision rev = revisions.remove(0);
			revisions.remove(rev);
			obj.removeFromList(REVISIONS, rev);
		}
	}

	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

}
