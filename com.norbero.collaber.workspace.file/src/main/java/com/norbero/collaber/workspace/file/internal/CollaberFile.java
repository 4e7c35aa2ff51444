/*
 * Represents one entry of a file tool, a file backed by a stored attachment or a folder when the
 * attachment is null. A local rename, content change or revert first checks edit permission. It
 * then updates the fields, records a Command in the saved object inside a transaction, hands the
 * command to the tool to send, persists the fields and notifies the tool. Commands from other
 * members arrive through processCommand and go through the same permission check. Every content
 * change pushes the previous state onto a revision list capped at ten. Folder methods delegate to
 * FileTool while keeping a child count and a summed size in step.
 */
package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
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
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileRevision;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.file.internal.migrator.Migrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class CollaberFile extends ExtendableSpaceObject implements IFile,
		IAlertProvider {
	private Logger LOG = Logger.getLogger(CollaberFile.class);

	private static final long serialVersionUID = 1L;

	public static final String FILE_NAME = "fileName";

	public static final String ATTACHMENT_ID = "attachmentId";

	public static final String FILE_SIZE = "fileSize";

	public static final String FILE_VERSION = "fileVersion";

	/**
	 * Command code for renames, both when sending from setName and when matching in
	 * processCommand.
	 */
	private static final short FILE_NAME_CHANGED = 201;

	/**
	 * Command code for content changes, sent by setContent and revertTo and answered by
	 * getCommandData.
	 */
	public static final short FILE_CHANGED = 202;

	public static final String PATH = "path";

	/**
	 * getPath uses this to join a parent path and a name whatever the platform separator is, so
	 * stored paths look alike everywhere.
	 */
	static final String UFS = "/";// Universal File Seperator

	public static final String COUNT = "count";

	// file fields are here
	private String fileName = null;

	/**
	 * For a file this is the attachment size; for a folder it is a running total that
	 * childrenChanged adjusts.
	 */
	private long size = 0;

	String collaberFilepath = null;

	private FileTool tool;

	private IAttachment attachment;

	/**
	 * Raised by each local rename, content change or revert and by each applied remote content
	 * change. FileData carries it so receivers can spot conflicting edits.
	 */
	private int version = 0;

	private IFile parent;

	/**
	 * Holds the parent's full path, not this entry's own path; getPath appends the name.
	 */
	private String path;

	/**
	 * Child counter for folders, changed by the add, copy, create, delete and release methods and
	 * stored under COUNT.
	 */
	private int count = 0;

	private ArrayList<FileRevision> revisions;

	/**
	 * Note of the current content. On each new revision this note moves onto the revision and the
	 * incoming note replaces it. For example, content A with note "a" followed by setContent(B,
	 * "b") leaves a revision of A noted "a" and sets this field to "b".
	 */
	private String revisionName = "";

	private static final String REVISIONS = "revisions";

	public static final String REVISION_NAME = "revisionName";

	/**
	 * Rebuilds an entry from a FileInfo; the parent folder is looked up through the tool by the
	 * stored parent path.
	 */
	public CollaberFile(FileTool ft, FileInfo fid) {
		super(ft.getSpace(), fid);
		tool = ft;
		attachment = fid.getAttachment();
		fileName = fid.getFileName();
		size = fid.getFileSize();
		path = fid.path;
		parent = ft.getFileLocal(path);
		count = fid.count;
	}

	/**
	 * With a parent, path becomes the parent's full path; without one it is "". A null attachment
	 * makes the entry a folder.
	 */
	public CollaberFile(FileTool tool, IContact creator, Date createdDate,
			String fileName, IAttachment attachment,
			CollaberFile parent) {
		super(tool.getSpace(), true);
		this.tool = tool;
		this.attachment = attachment;
		this.fileName = fileName;
		if (attachment != null) {
			size = attachment.getFileSize();
		}

		if (parent != null) {
			path = parent.getPath();
		} else {
			path = "";
		}
		this.parent = parent;

	}

	/**
	 * Leaves the other fields at their defaults; load fills them from a saved object.
	 */
	public CollaberFile(FileTool ft) {
		super(ft.getSpace(), false);
		tool = ft;
	}

	public long getFileSize() {
		return size;
	}

	public String getFileSizeAsString() {
		return String.valueOf(size);
	}

	public String getName() {
		return fileName;
	}

	public int getFileVersion() {
		return version;
	}

	public void setFileVersion(int version) {
		this.version = version;
	}

	@Override
	public void setName(String title) throws InsufficientPermissionException {
		if (checkModifyPermission()) {
			// save the old file name for renaming path only
			String oldName = fileName;
			// The version rises before the command is built, and the command is saved and sent
			// before fileName takes the new title.
			version++;

			// Everything between here and commitTransaction below is recorded as one transaction
			// in the saved object.
			obj.startTransaction();
			Command command = new Command(getIdentityMember().getID(),
					FILE_NAME_CHANGED, title, null);
			obj.saveCommand(command);
			tool.sendCommand(command, this);

			fileName = title;
			// renameFile receives the previous name, which is why it was kept above; fileName must
			// already hold the new title at this point.
			tool.renameFile(this, oldName);
			if (obj != null) {
				obj.setString(FILE_NAME, fileName);
				obj.setInt(FILE_VERSION, version);
				obj.commit();
			}
			obj.commitTransaction();
			notifyModification(PROPERTY_INFO, getIdentityMember().getContact());

		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * Opens collaberFilepath directly; when the file is missing it prints the stack trace and
	 * returns null.
	 */
	public InputStream getContent() throws InsufficientPermissionException {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(collaberFilepath);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return stream;
	}

	public void setContent(File file, String note)
			throws InsufficientPermissionException {
		if (checkModifyPermission()) {
			IDocumentStore store = tool.getSpace().getDocumentStore();

			// Create revision
			IAttachment oldAttachment = attachment;
			// The revision must capture the attachment, modifier, date and version before any of
			// them change below, or it would record the new content.
			FileRevision rev = new FileRevision(this, oldAttachment,
					lastModifier, lastModifiedDate, version);
			// set the previous note to the revision
			rev.setNote(revisionName);
			// set the current note to file
			revisionName = note;

			getRevisionsList().add(rev);
			obj.addToList(REVISIONS, rev);
			checkAndDeleteOldRevisions();
			// end

			IAttachment attchment = store.createDocument(file);
			attachment = attchment;
			// The file now refers to the new attachment, and that use is counted here.
			attachment.incrementUseCount();

			LOG.info("sending file with Attachment id: " + attachment.getID());

			lastModifier = tool.getSpace().getIdentityMember().getContact();

			size = attachment.getFileSize();

			version++;
			lastModifiedDate = new Date(System.currentTimeMillis());

			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					FILE_CHANGED, note, null);
			// FileData reads the version and modifier from this object, so it is built after both
			// are updated. A file at version 3 sends fileVersion 4 with the local member as
			// modifier.
			FileData data = new FileData(this, note);
			data.next = attachment;
			data.lastModifiedDate = lastModifiedDate;
			cmd.next = data;

			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);

			// Persists all fields before the transaction commits, so the command and the new state
			// land together.
			save(obj, tool);

			obj.commitTransaction();

			notifyModification(PROPERTY_CONTENT, getIdentityMember()
					.getContact());
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * Created lazily because loaded files only fill the list when revisions exist.
	 */
	private ArrayList<FileRevision> getRevisionsList() {
		if (revisions == null) {
			revisions = new ArrayList<FileRevision>();
		}
		return revisions;
	}

	public String getAttachmentId() {
		return getAttachment().getID();
	}

	public FileTool getTool() {
		return tool;
	}

	public IAttachment getAttachment() {
		return attachment;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		// The attachment ID is written only for files; load turns a null ID back into a folder.
		super.save(obj, parentObject);
		obj.setString(FILE_NAME, fileName);
		// Size is stored as a long, so sizes past about 2 GB keep their value.
		obj.setLong(FILE_SIZE, size);
		if (attachment != null) {
			obj.setString(ATTACHMENT_ID, attachment.getID());
		}
		obj.setInt(FILE_VERSION, version);
		obj.setString(PATH, path);
		obj.setInt(COUNT, count);
		obj.setString(REVISION_NAME, revisionName);
		obj.commit();
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		fileName = obj.getString(FILE_NAME);
		String attachmentId = obj.getString(ATTACHMENT_ID);
		if (attachmentId != null) {
			attachment = tool.getSpace().getDocumentStore()
					.getAttachment(attachmentId);
		} else {
			attachment = null;
		}
		size = obj.getLong(FILE_SIZE);
		version = obj.getInt(FILE_VERSION);
		path = obj.getString(PATH);
		// Records saved without a path get "" and a zero count, written back at once so later
		// loads find them.
		if (path == null) {
			path = "";
			count = 0;
			obj.setString(PATH, path);
			obj.setInt(COUNT, count);
			obj.commit();
		}
		// Read again after the default write so count always matches the stored value.
		count = obj.getInt(COUNT);
		// A file still at version 0 has had no rename or content change, so no revision list is
		// read for it.
		if (attachment != null && version != 0) {
			obj.getList(REVISIONS, getRevisionsList());
		}
		revisionName = obj.getString(REVISION_NAME);
	}

	@Override
	public IDataObject createChild(String name) {
		// List entries stored under REVISIONS become FileRevision objects bound to this file; all
		// other names go to the superclass.
		if (name.equals(REVISIONS)) {
			return new FileRevision(this);
		}
		return super.createChild(name);
	}

	@Override
	public void create(IDataStructure os) {
		// Declares each field that save writes, with REVISIONS as a list of FileRevision objects.
		super.create(os);
		os.add(FILE_NAME, (short) 18, null, 1);
		os.add(FILE_SIZE, (short) 0, null, 1);
		os.add(ATTACHMENT_ID, (short) 4, null, 1, 50);
		os.add(FILE_VERSION, (short) 10, null, 1);
		os.add(PATH, (short) 18, null, 0);
		os.add(COUNT, (short) 10, null, 1);
		os.add(REVISIONS, (short) 20,
				FileRevision.class.getName(), 0);
		os.add(REVISION_NAME, (short) 18, null, 0);
	}

	/**
	 * Lowers the child count by one and persists it.
	 */
	public void release(CollaberFile inf) {
		count--;
		obj.setInt(COUNT, count);
		obj.commit();
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority, Date validity) {
		return true;
	}

	@Override
	public String toString() {
		return fileName;
	}

	/**
	 * Every change notice leaves through the tool, tagged with the property that changed.
	 */
	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] { ALERT_FILE_MODIFIED };
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	
	public InputStream getData() {
		return attachment.getStream();
	}

	
	public void exportToFile(File f) {
		// A folder becomes a directory, and each child is exported under its own name inside it; a
		// file is written out by the document store.
		if (isFolder()) {
			if (!f.exists()) {
				f.mkdirs();
			}
			for (IFile next : getFiles()) {
				File target = new File(f, next.getName());
				// A child whose resolved location falls outside f is skipped, for example a name
				// containing "..".
				if (!isInsideFolder(f, target)) {
					LOG.info("skipping export of file outside target folder: "
							+ next.getName());
					continue;
				}
				next.exportToFile(target);
			}
		} else {
			tool.getSpace().getDocumentStore().saveDocument(attachment, f);
		}
	}

	/**
	 * Compares canonical paths. The trailing separator stops "/a/b" from matching a sibling such
	 * as "/a/bc/x", and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File child) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return child.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks the local identity member, used by local edits; remote commands pass the sending
	 * member to the overload below.
	 */
	private boolean checkModifyPermission() {
		return checkModifyPermission(tool.getSpace().getIdentityMember());
	}

	/**
	 * Edits are allowed for the owner holding PERMISSION_EDIT_OWN_FILE, or for anyone holding
	 * PERMISSION_EDIT_ANY_FILE.
	 */
	private boolean checkModifyPermission(IMember mem) {
		if ((isOwner(mem) && tool.getPermission(IFileTool.PERMISSION_EDIT_OWN_FILE)
				.check(mem))
				|| tool.getPermission(IFileTool.PERMISSION_EDIT_ANY_FILE).check(mem)) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the read flag as 1 or 0 under "isRead" and reports the "read_unread" property.
	 */
	public void setReadIndirect(boolean read) {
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

	@Override
	public int getVersion() {
		return super.getVersion() + 1;
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		// The superclass gets the first chance at every command. Afterwards this method returns
		// true once it recognises the command type, whatever the handler returned.
		if (super.processCommand(data, member)) {
			return true;
		}

		switch (data.command) {
		case FILE_NAME_CHANGED:
			processFileNameChanged(data, member);
			break;
		case FILE_CHANGED:
			// A content change without a FileData payload is rejected before processFileChanged
			// casts it.
			if (data.next == null) {
				LOG.info("File data is empty for file: " + fileName);
				return false;
			}
			processFileChanged(data, member);
			break;

		default:
			return false;
		}
		return true;
	}

	/**
	 * Takes the new name from arg1 and saves before renameFile. Unlike setName it leaves the
	 * version unchanged, and it also fires ALERT_FILE_MODIFIED.
	 */
	private boolean processFileNameChanged(Command data, IMember member) {
		// check modify permission
		if (checkModifyPermission(member)) {
			LOG.info("processing file name changed");
			String oldName = fileName;
			fileName = data.arg1;
			save(obj, tool);
			tool.renameFile(this, oldName);
			notifyModification(PROPERTY_INFO, member.getContact());
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(CollaberFile.ALERT_FILE_MODIFIED, 1,
							this, this);
			return true;
		}
		return false;
	}

	/**
	 * The incoming fileVersion is the sender's version after its own increment. If it is at most
	 * the local version and came from someone other than the last local modifier, it counts as a
	 * conflict. Then the incoming content is only kept as a revision and the current content
	 * stays. Otherwise the incoming content becomes current and the old state is pushed as a
	 * revision. For example, at local version 5 last changed by A, B's version 5 becomes a
	 * revision while version 6 is accepted; the local version rises either way.
	 */
	public boolean processFileChanged(Command data, IMember member) {
		if (checkModifyPermission(member)) {
			FileData fileData = (FileData) data.next;
			LOG.info("File Data version: " + fileData.fileVersion);
			LOG.info("Current version: " + version);
			IContact modifier = getTool().getSpace().getIdentity()
					.getContact(fileData.lastModifierId);
			if (fileData.fileVersion <= version
					&& !getTool()
							.getSpace()
							.compareContacts(modifier,
									lastModifier)) {
				LOG.info("processed conflicting changes");
				FileRevision rev = new FileRevision(this,
						(IAttachment) fileData.next, modifier,
						fileData.lastModifiedDate, version);
				rev.setNote(fileData.note);
				getRevisionsList().add(rev);
				obj.addToList(REVISIONS, rev);
				checkAndDeleteOldRevisions();
			} else {
				FileRevision rev = new FileRevision(this, attachment,
						lastModifier, lastModifiedDate, version);
				rev.setNote(revisionName);
				revisionName = fileData.note;
				getRevisionsList().add(rev);
				obj.addToList(REVISIONS, rev);
				checkAndDeleteOldRevisions();

				attachment = (IAttachment) fileData.next;
				size = attachment.getFileSize();
				lastModifier = modifier;
				lastModifiedDate = fileData.lastModifiedDate;
			}
			version++;
			save(obj, tool);
			notifyModification(PROPERTY_CONTENT, member.getContact());
			return true;
		}
		return false;
	}

	public IFile getParentFile() {
		return parent;
	}

	/**
	 * Returns the stored parent path, not this entry's own full path.
	 */
	public String getParentPath() {
		return path;
	}

	public void setParentFile(IFile folder) {
		this.parent = folder;
	}

	/**
	 * The root returns its stored path alone; every other entry appends "/" and its name. If the
	 * root path is "", a folder "docs" under it gives "/docs" and a file "a.txt" inside that gives
	 * "/docs/a.txt".
	 */
	public String getPath() {
		if (this == tool.getRoot()) {
			return path;
		}
		return path + UFS + fileName;
	}

	public boolean isFolder() {
		if (attachment == null) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the child's size change to the folder total: a folder at 100 whose child grows from 30
	 * to 50 ends at 120, and new children pass 0. A read folder takes the child's read state,
	 * while an unread one stays unread.
	 */
	void childrenChanged(CollaberFile file, long oldSize) {
		size = size - oldSize + file.size;
		lastModifiedDate = file.lastModifiedDate;
		if (isRead) {
			isRead = file.isRead;
		}
		save(obj, tool);
	}

	/**
	 * Returns null when the path does not exist on disk.
	 */
	public synchronized IFile addFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		if (isFolder()) {
			if (!file.isDirectory()) {
				CollaberFile newfile = tool.addFile(this, file);
				if (newfile != null) {
					count++;
					childrenChanged(newfile, 0);
				}
				return newfile;
			} else {
				IFile old = getFile(file.getName());
				// The size of any same-named entry is remembered so that childrenChanged adds only
				// the difference after the tree is re-added.
				long oldSize = old != null ? old.getFileSize() : 0;
				tool.addFiles(this, file, true);
				IFile added = getFile(file.getName());
				if (added != null) {
					childrenChanged((CollaberFile) added, oldSize);
				}
				return added;
			}
		}
		// For a directory the tool adds the whole tree; the result is looked up by its full path.
		return getFile(file.getName());
	}

	/**
	 * Folder children are removed first through the child folder's own deleteFile, so nested
	 * counts update before the tool removes the entry. Nothing happens for a null file or when
	 * this entry is not a folder.
	 */
	public synchronized void deleteFile(IFile file) {
		if (file != null && isFolder()) {
			if (file.isFolder()) {
				IFile[] files = file.getFiles();
				for (int i = 0; i < files.length; i++) {
					file.deleteFile(files[i]);
				}
			}
			tool.deleteFile(file);
			count--;
			obj.setInt(COUNT, count);
			obj.commit();
		}
	}

	/**
	 * Unlike the String variant, this does not check that the file exists.
	 */
	public synchronized IFile addFile(File file) {
		if (isFolder()) {
			CollaberFile newfile = tool.addFile(this, file);
			if (newfile != null) {
				count++;
				childrenChanged(newfile, 0);
			}
			return newfile;
		}
		return null;
	}

	/**
	 * Copying is refused when the source already sits in this folder, is this folder, or contains
	 * this folder, since the last case would copy into its own tree without end. Folders are
	 * copied by creating a same-named folder and copying each child; that returns null and copies
	 * nothing when the name is taken. Plain files go to the tool, and the count is raised.
	 */
	public synchronized IFile copyFile(IFile file) {

		if (file.getParentFile() != this) {
			if (file == this) {
				return null;
			}
			if (file instanceof CollaberFile
					&& ((CollaberFile) file).isSubFolder(this)) {
				return null;
			}
			if (isFolder()) {
				CollaberFile folder = null;
				System.out.println(file.getName());
				if (file.isFolder()) {
					IFile list[] = file.getFiles();
					folder = (CollaberFile) createFolder(file.getName());
					for (int i = 0; i < list.length; i++) {
						if (folder != null && folder != list[i]) {
							folder.copyFile(list[i]);
						}
					}
					return folder;
				} else {
					folder = tool.copyFile(this, file);
					count++;
					obj.setInt(COUNT, count);
					obj.commit();
					return folder;
				}
			}
		}
		return null;
	}

	/**
	 * Walks upward from file through getParentFile and returns true when it reaches this entry,
	 * including file itself. It returns false for a non-folder argument.
	 */
	public boolean isSubFolder(IFile file) {
		boolean ret = false;
		if (file.isFolder()) {
			while (file != null) {
				if (file == this) {
					ret = true;
					break;
				} else {
					file = file.getParentFile();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null for a file or when an entry with that name already exists in this folder.
	 */
	public synchronized IFile createFolder(String name) {
		if (isFolder()) {
			if (getFile(name) != null) {
				return null;
			}
			CollaberFile folder = tool.createFolder(this, name);
			if (folder != null) {
				count++;
				obj.setInt(COUNT, count);
				obj.commit();
				childrenChanged(folder, 0);
			}
			return folder;
		}
		return null;
	}

	@Override
	public IFile getFile(String name) {
		if (isFolder()) {
			return tool.getFile(getPath() + UFS + name);
		}
		return null;
	}

	@Override
	public IFile[] getFiles() {
		if (!isFolder()) {
			return null;
		}
		return tool.getFiles(this);
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Persists through a full save rather than writing only COUNT.
	 */
	public void setCount(int count) {
		this.count = count;
		save(obj, tool);
	}

	@Override
	public synchronized IFile addFile(File file, String fileName) {
		return tool.addFile(this, file, fileName);
	}

	/**
	 * Changes the stored parent path, and with it what getPath returns, then persists the change.
	 */
	public void setParentPath(String parentPath) {
		this.path = parentPath;
		save(obj, tool);
	}

	@Override
	public IFile[] getSubFolders() {
		if (!isFolder()) {
			return null;
		}
		return tool.getSubFolders(this);
	}

	public void incrementFileCount() {
		count++;
		obj.setInt(COUNT, count);
		obj.commit();
	}

	@Override
	public IFileRevision[] getRevisions() {
		if (isFolder()) {
			return null;
		}
		if (revisions == null) {
			return new IFileRevision[] {};
		}
		return revisions.toArray(new IFileRevision[revisions.size()]);
	}

	/**
	 * Follows the same steps as setContent, but reuses the chosen revision's attachment instead of
	 * creating one. The revert is itself a new version, and the current state is pushed as a
	 * revision first. Folders are ignored silently.
	 */
	@Override
	public synchronized void revertTo(IFileRevision revert, String note)
			throws InsufficientPermissionException {
		if (isFolder()) {
			return;
		}

		if (checkModifyPermission()) {
			// Create revision
			FileRevision rev = new FileRevision(this, attachment, lastModifier,
					lastModifiedDate, version);
			getRevisionsList().add(rev);
			rev.setNote(revisionName);
			revisionName = note;
			obj.addToList(REVISIONS, rev);
			checkAndDeleteOldRevisions();
			// end

			IAttachment attchment = revert.getAttachment();
			attachment = attchment;
			attachment.incrementUseCount();

			LOG.info("sending file with Attachment id: " + attachment.getID());

			lastModifier = tool.getSpace().getIdentityMember().getContact();

			size = attachment.getFileSize();

			version++;
			lastModifiedDate = new Date(System.currentTimeMillis());

			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					FILE_CHANGED, note, null);
			FileData data = new FileData(this, note);
			data.next = attachment;
			data.lastModifiedDate = lastModifiedDate;
			cmd.next = data;

			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);

			save(obj, tool);

			obj.commitTransaction();

			notifyModification(PROPERTY_CONTENT, getIdentityMember()
					.getContact());
		} else {
			throw new InsufficientPermissionException();
		}

	}

	/**
	 * Called right after each addition, so the list is never null here. Removing from the front
	 * drops the oldest, so an eleventh entry pushes out the first.
	 */
	private void checkAndDeleteOldRevisions() {
		// Revision restriction: keep at most 10 revisions
		while (revisions.size() > 10) {
			FileRevision rev = revisions.remove(0);
			// Delete all the revision related attachments and
			// all the revisions
			rev.delete();
			obj.removeFromList(REVISIONS, rev);
		}
	}

	@Override
	public ISpace getSpace() {
		return getTool().getSpace();
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case FILE_CHANGED:
			FileData data = new FileData(this, cmd.arg1);
			data.next = attachment;
			return data;
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {

	}
}
