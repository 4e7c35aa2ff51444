/*
 * Keeps a shared workspace's file and folder tree as a flat list of CollaberFile entries plus a
 * path-keyed map, with parent links rebuilt from each entry's stored parent path. Local actions
 * (adding, copying, creating folders, deleting) check a permission, update the list and map, save
 * a command to the stored object, send it to the space, then tell listeners and the space.
 * Commands from other members arrive through processCommand; the handlers for added and removed
 * entries check the sender's permission again. Stored entries are read lazily by loadItems, which
 * many methods call first. Hidden-entry counters are kept alongside the list so that counts and
 * listings can leave hidden entries out.
 */
package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.file.IFileToolListener;
import com.norbero.collaber.workspace.file.internal.migrator.Migrator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * Acts as a workspace tool, as the alert provider for file added and removed alerts, and as the
 * parent that is told when an entry is hidden or shown again.
 */
public class FileTool extends AbstractTool implements IFileTool,
		IAlertProvider, IHideableObjectParent {

	private Logger LOG = Logger.getLogger(FileTool.class);

	/**
	 * Every entry below the root, folders included; the root itself is kept only in root and
	 * filesMap. Listings follow insertion order.
	 */
	Vector<CollaberFile> fileList = new Vector<CollaberFile>();

	private ListenerList fileListener = new ListenerList();

	private IDocumentStore store = null;

	/**
	 * Key of the stored entries list, also used as the property name in modification notices.
	 */
	public static final String FILES = "files";

	/**
	 * Once set, loadItems no longer reads the stored list; the metadata constructor and save also
	 * set it.
	 */
	private boolean isFileItemsLoaded = false;
	/**
	 * Command codes carried in Command.command; they also select the listener callback in
	 * fireCollaberFileListener, and FILE_DATA wraps a command meant for a single entry.
	 */
	private static final short FILE_ADDED = 201;
	private static final short FILE_REMOVED = 202;
	private static final short FILE_CONTENT_MODIFIED = 203;
	private static final short FILE_DATA = 204;

	/**
	 * Full path to entry, root included; must stay in step with fileList and be rekeyed on rename.
	 */
	private HashMap<String, CollaberFile> filesMap = new HashMap<String, CollaberFile>();
	private CollaberFile root;
	/**
	 * Entries hidden for everyone; getFilesCount subtracts this from the list size.
	 */
	private int hiddenCount;
	/**
	 * When true, entries hidden only from the local member are listed; entries hidden for everyone
	 * stay out.
	 */
	private boolean showHiddenObjects;
	/**
	 * Entries hidden only from the local member.
	 */
	private int hiddenCountLocal;
	public static final String ROOT_FOLDER = "Root";

	/**
	 * Root and permissions are not set here; load later supplies the root from storage.
	 */
	public FileTool(ICollaberWorkSpace space, FileToolManager manager) {
		super(space, manager);

		this.store = this.space.getDocumentStore();
		registerAlerts();
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * Rebuilds a tool from metadata received from another member: the root and each entry are
	 * created from their info records and put in the list and map.
	 */
	public FileTool(IToolMetaData metaData, ICollaberWorkSpace space,
			FileToolManager manager) {
		super(space, manager, metaData);

		FileToolMetaData ftmd = (FileToolMetaData) metaData;
		root = new CollaberFile(this, ftmd.root);
		filesMap.put(root.getPath(), root);
		for (FileInfo fid : ftmd.infoData) {
			CollaberFile inf = new CollaberFile(this, fid);
			fileList.add(inf);
			filesMap.put(inf.getPath(), inf);
			// Set only inside the loop, so with no entries an empty tool may still read stored
			// entries later in loadItems.
			isFileItemsLoaded = true;
		}
		registerAlerts();
		store = this.space.getDocumentStore();
	}

	/**
	 * A new tool's root is an entry with an empty name, no attachment and no parent.
	 */
	public FileTool(String name, String desc, ICollaberWorkSpace space,
			FileToolManager manager) {
		super(space, manager, name, desc);
		store = this.space.getDocumentStore();

		root = new CollaberFile(this, creator, createdDate, "", null, null);
		filesMap.put(root.getPath(), root);
		registerAlerts();
		initPermissions();
	}

	/**
	 * Managers receive all five permissions; participants may add files and may edit or delete
	 * only their own.
	 */
	private void initPermissions() {
		createPermission("PERMISSION_ADD_FILE",
				Messages.getString("FileTool.AddFileDescription"),
				Messages.getString("FileTool.AddFileDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_EDIT_OWN_FILE",
				Messages.getString("FileTool.EditOwnFileDescription"),
				Messages.getString("FileTool.EditOwnFileDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_EDIT_ANY_FILE",
				Messages.getString("FileTool.EditAnyFileDescription"),
				Messages.getString("FileTool.EditAnyFileDisplayName"),
				new String[] { "ISpace.Manager" });
		createPermission("PERMISSION_DELETE_OWN_FILE",
				Messages.getString("FileTool.DeleteOwnFileDescription"),
				Messages.getString("FileTool.DeleteOwnFileDisplayName"),
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_DELETE_ANY_FILE",
				Messages.getString("FileTool.DeleteAnyFileDescription"),
				Messages.getString("FileTool.DeleteAnyFileDisplayName"),
				new String[] { "ISpace.Manager" });
	}

	public synchronized CollaberFile addFile(CollaberFile parentFile, File file) {
		return addFile(parentFile, file, file.getName());
	}

	/**
	 * Returns null when nothing exists at the path, before any permission check.
	 */
	public synchronized CollaberFile addFile(CollaberFile parentFile,
			String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			return addFile(parentFile, f, f.getName());
		}
		return null;
	}

	/**
	 * Removes an entry when the member may delete any file, or created it and may delete their own
	 * files; the creator is compared with the contact by identity. Entries belonging to another
	 * tool are ignored.
	 */
	public synchronized void deleteFile(IFile file) {
		loadItems();
		IMember identityMember = getIdentityMember();
		// Check Permissions
		if (getPermission("PERMISSION_DELETE_ANY_FILE").check(identityMember)
				|| (file.getCreator() == identityMember.getContact() && getPermission(
						"PERMISSION_DELETE_OWN_FILE").check(
						space.getIdentityMember()))) {

			CollaberFile inf = (CollaberFile) file;
			if (!inf.getTool().equals(this)) {
				return;
			}
			fileList.remove(inf);
			filesMap.remove(inf.getPath());
			// Lowering the counters keeps getFilesCount and the local count right after removal.
			if (inf.isHidden()) {
				hiddenCount--;
			}
			if (inf.isHiddenFromMe()) {
				hiddenCountLocal--;
			}

			// Send MetaData
			lastModifiedDate = new Date(System.currentTimeMillis());
			obj.startTransaction();

			Command cmd = new Command(getIdentityMember().getID(),
					FILE_REMOVED, file.getPath(), null);
			// The new modified date travels in next so that receivers copy it in
			// processFileDeleted.
			cmd.next = lastModifiedDate;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);

			// The attachment is removed from the document store after the command is sent, but
			// before the stored list is updated inside the same transaction.
			space.getDocumentStore().deleteAttachment(inf.getAttachment());

			LOG.info("file deleted from files list");

			if (obj != null) {
				obj.removeFromList("files", inf);
				obj.setDate("modifiedDate", lastModifiedDate);
				obj.commit();
			}

			obj.commitTransaction();

			fireCollaberFileListener(inf, FILE_REMOVED, null,
					getIdentityMember().getContact());
			notifyModification("files", identityMember.getContact());
		}
	}

	/**
	 * Compares names rather than paths, so matching entries in any folder are deleted.
	 */
	public synchronized void deleteFile(String name) {
		loadItems();
		for (int i = 0; i < fileList.size(); i++) {
			CollaberFile f = fileList.get(i);
			if (f.getName().equals(name)) {
				deleteFile(f);
			}
		}
	}

	public void addFileToolListener(IFileToolListener listener) {
		fileListener.add(listener);
	}

	/**
	 * When stored data is read, both the root slot and the entries list are filled with empty
	 * CollaberFile objects; other names go to the parent class.
	 */
	@Override
	public IDataObject createChild(String name) {
		if (name.equals(ROOT_FOLDER)) {
			return new CollaberFile(this);
		}
		if (name.equals(FILES)) {
			return new CollaberFile(this);
		}
		return super.createChild(name);
	}

	/**
	 * FILE_ADDED maps to fileAdded and FILE_REMOVED to fileDeleted; any other code becomes
	 * fileModified. An exception from one listener is caught so that the remaining listeners still
	 * get the event.
	 */
	private void fireCollaberFileListener(CollaberFile file, short eventType,
			String property, IContact contact) {
		Object[] listeners = fileListener.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			try {
				IFileToolListener object = (IFileToolListener) listeners[i];
				if (eventType == FILE_ADDED) {
					object.fileAdded(file, contact);
				} else if (eventType == FILE_REMOVED) {
					object.fileDeleted(file, contact);
				} else {
					object.fileModified(file, property, contact);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns entries of all folders in one array, leaving out those hidden for everyone, and
	 * those hidden from this member unless showHiddenObjects is set.
	 */
	public IFile[] getFiles() {
		if (!isFileItemsLoaded) {
			loadItems();
		}
		ArrayList<IFile> ret = new ArrayList<IFile>();
		for (IFile file : fileList) {
			if (!file.isHidden() && (showHiddenObjects || !file.isHiddenFromMe())) {
				ret.add(file);
			}
		}
		return ret.toArray(new IFile[ret.size()]);
	}

	public boolean isLocked() {
		if (lock()) {
			return true;
		}
		return false;
	}

	public boolean lock() {
		return false;
	}

	/**
	 * The parent class gets the command first, and nothing here runs if it handled it. Otherwise
	 * stored entries are loaded before dispatch, and false is returned for unknown codes,
	 * FILE_CONTENT_MODIFIED included.
	 */
	@Override
	public boolean processCommand(Command data, IMember member) {

		if (super.processCommand(data, member)) {
			return true;
		}

		loadItems();

		switch (data.command) {
		case FILE_ADDED:
			processFileAdded(data, member);
			break;
		case FILE_REMOVED:
			LOG.info("File Deleted from File Tool from: " + member);
			processFileDeleted(data, member);
			break;
		case FILE_DATA:
			processFileData(data, member);
			break;

		default:
			return false;
		}

		return true;

	}

	/**
	 * Unwraps a per-entry command: arg1 is the entry path, and next holds the inner Command that
	 * the entry applies itself. The lookup scans fileList rather than filesMap.
	 */
	private void processFileData(Command data, IMember member) {

		store = space.getDocumentStore();

		String path = data.arg1;

		CollaberFile requiredFile = null;

		for (CollaberFile file : fileList) {
			if (file.getPath().equals(path)) {
				requiredFile = file;
				break;
			}
		}

		if (requiredFile == null) {
			LOG.info("Required file is null while processing file data");
			return;
		}

		if (data.next == null) {
			LOG.info("Command is null for processing file data");
			return;
		}

		LOG.info("File Tool File Data modified from: " + member);
		requiredFile.processCommand((Command) data.next, member);

	}

	/**
	 * Applies a removal sent by another member. Unlike deleteFile, the creator is compared with
	 * equals.
	 */
	private boolean processFileDeleted(Command cmd, IMember mem) {
		String path = cmd.arg1;
		// Copies the sender's modified date so both sides keep the same value.
		if (cmd.next != null) {
			lastModifiedDate = (Date) cmd.next;
		}

		CollaberFile f = getFileLocal(path);
		if (f == null) {
			LOG.info("Required file not found");
			return false;
		}
		
		if ((f.getCreator().equals(mem.getContact()) && getPermission(
				"PERMISSION_DELETE_OWN_FILE").check(mem))
				|| getPermission("PERMISSION_DELETE_ANY_FILE").check(mem)) {
			LOG.info("own file deleted from remote system");
			releaseFile(f);
			// A visible entry triggers listeners, the file removed alert and a modification
			// notice; a hidden one only lowers hiddenCount.
			if (!f.isHidden()) {
				fireCollaberFileListener(f, FILE_REMOVED, null,
						mem.getContact());
				CollaberPlugin
						.getCollaber()
						.getAlertManager()
						.fire("com.norbero.collaber.workSpace.fileTool.fileRemoved",
								1, f.getName(), this);
				notifyModification(FILES, mem.getContact());
			} else {
				hiddenCount--;
			}
			if (f.isHiddenFromMe()) {
				hiddenCountLocal--;
			}
			return true;
		}
		return false;
	}

	/**
	 * Drops an entry without permission checks or commands: the attachment is deleted, the parent
	 * folder releases the entry, and the list, map and stored list are updated.
	 */
	public void releaseFile(CollaberFile inf) {
		loadItems();
		space.getDocumentStore().deleteAttachment(inf.getAttachment());
		((CollaberFile) inf.getParentFile()).release(inf);
		fileList.remove(inf);
		filesMap.remove(inf.getPath());
		LOG.info("file deleted from files list");
		if (obj != null) {
			obj.removeFromList("files", inf);
			obj.commit();
		}
	}
	
	/**
	 * Builds the entry from the FileInfo in next. A missing FileInfo returns true, so the command
	 * counts as handled; a sender without add permission gets false.
	 */
	private boolean processFileAdded(Command data, IMember mem) {
		if (data.next == null) {
			LOG.info("File info null in processing file added command");
			return true;
		}
		if (getPermission("PERMISSION_ADD_FILE").check(mem)) {
			LOG.info("File Added to File Tool from: " + mem);
			FileInfo info = (FileInfo) data.next;
			CollaberFile file = new CollaberFile(this, info);
			fileList.add(file);
			filesMap.put(file.getPath(), file);
			((CollaberFile) file.getParentFile()).incrementFileCount();
			if (obj != null) {
				obj.addToList(FILES, file);
				obj.commit();
			}
			if (!file.isHidden()) {
				fireCollaberFileListener(file, FILE_ADDED, null,
						mem.getContact());
				CollaberPlugin
						.getCollaber()
						.getAlertManager()
						.fire("com.norbero.collaber.workSpace.fileTool.newFileAdded",
								1, file, this);
				notifyModification(FILES, mem.getContact());
			} else {
				hiddenCount++;
			}
			return true;
		}
		return false;

	}

	/**
	 * Declares the two stored fields, the root slot and the entries list, both of type
	 * CollaberFile.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(ROOT_FOLDER, (short) 19, CollaberFile.class.getName(), 0,
				new int[0]);
		os.add(FILES, (short) 20, CollaberFile.class.getName(), 0,
				new int[0]);
	}

	/**
	 * If stored data has no root, one is created and saved at once so that later loads find it.
	 */
	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		root = (CollaberFile) obj.getObject(ROOT_FOLDER);
		if (root == null) {
			root = new CollaberFile(this, creator, createdDate, "", null, null);
			obj.setObject(ROOT_FOLDER, root);
			obj.commit();
		}
		// The root goes into the map before loadItems, so arrangeFilesAndFolders can link
		// top-level entries to it.
		filesMap.put(root.getPath(), root);
		loadItems();
	}

	/**
	 * Links each entry to whatever the map holds under its parent path; a parent path missing from
	 * the map gives a null parent.
	 */
	private void arrangeFilesAndFolders() {
		for (int i = 0; i < fileList.size(); i++) {
			CollaberFile file = fileList.get(i);
			String parentFolder = file.getParentPath();
			file.setParentFile(filesMap.get(parentFolder));
		}
	}

	/**
	 * Reads the stored list at most once, and only when a stored object is attached, building the
	 * hidden counters from that read. Example: with 3 stored entries, one of them hidden for
	 * everyone, hiddenCount becomes 1 and getFilesCount returns 2.
	 */
	@Override
	public List<? extends AbstractSpaceObject> loadItems() {
		if (!isFileItemsLoaded && obj != null) {
			obj.getList(FILES, fileList);
			isFileItemsLoaded = true;
			for (int i = 0; i < fileList.size(); i++) {
				CollaberFile file = fileList.get(i);
				filesMap.put(file.getPath(), file);
				if (file.isHidden()) {
					hiddenCount++;
				}
				if (file.isHiddenFromMe()) {
					hiddenCountLocal++;
				}
			}
			arrangeFilesAndFolders();
		}
		if (root != null) {
			// A root count of 0 with entries present is set to the number of entries across all
			// folders, not only the root's direct children.
			if (root.getCount() == 0 && fileList.size() > 0) {
				root.setCount(fileList.size());
			}
		}

		return fileList;
	}

	/**
	 * Writes every entry and the root into storage and commits; copyFile, createFolder and addFile
	 * call this inside their transaction.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		for (CollaberFile f : fileList) {
			obj.addToList(FILES, f);
			isFileItemsLoaded = true;
		}
		obj.setObject(ROOT_FOLDER, root);
		obj.commit();
	}

	@Override
	public IToolMetaData getMetaData() {

		FileToolMetaData data = new FileToolMetaData(this);

		return data;
	}

	/**
	 * Of these alerts, only the file added and file removed alerts are fired in this class.
	 */
	@Override
	public String[] getSupportedAlerts() {
		return new String[] {
				"com.norbero.collaber.workSpace.fileTool.newFileAdded",
				"com.norbero.collaber.workSpace.fileTool.fileRemoved",
				"com.norbero.collaber.workSpace.tool.toolInfoChanged",
				"com.norbero.collaber.workSpace.tool.publicLabelAdded",
				"com.norbero.collaber.workSpace.tool.publicLabelRemoved" };
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	/**
	 * Listeners are told first. Then isRead is recomputed as true only when every entry is read,
	 * and it keeps its old value when there are no entries. The space is told last.
	 */
	public void notifyModification(String property, IContact contact) {
		Object[] listenersArray = fileListener.getListeners();
		for (Object listener : listenersArray) {
			((IFileToolListener) listener).toolModified(this, property);
		}

		if (fileList.size() > 0) {
			isRead = true;
			for (IFile each : fileList) {
				isRead &= each.isRead();
			}
		}
		space.toolModified(property, this, contact);
	}

	/**
	 * Called when a single entry changes; FILE_CONTENT_MODIFIED makes listeners get fileModified
	 * with the property name.
	 */
	public void toolObjectModified(CollaberFile obj, String property,
			IContact contact) {
		int type = FILE_CONTENT_MODIFIED;
		fireCollaberFileListener(obj, (short) type, property, contact);
		notifyModification("files", contact);
	}

	/**
	 * Hides entries that are hidden for everyone; folders and the root are found too, because the
	 * map holds them.
	 */
	public CollaberFile getFile(String path) {
		loadItems();
		CollaberFile file = filesMap.get(path);
		if(file!=null && file.isHidden()){
			return null;
		}
		return file;
	}

	/**
	 * Includes hidden entries and does not load stored entries first.
	 */
	public CollaberFile getFileLocal(String path) {
		return filesMap.get(path);
	}

	/**
	 * Example: 5 entries with 2 hidden for everyone gives 3; entries hidden only locally still
	 * count.
	 */
	public int getFilesCount() {
		return fileList.size() - hiddenCount;
	}

	public synchronized void markChildrenRead() {
		for (CollaberFile eachFile : fileList) {
			eachFile.setRead(true);
		}
	}

	/**
	 * Deletes from the document store the attachments of entries owned by this tool; the list and
	 * the stored object are left as they are.
	 */
	@Override
	public synchronized void deleteToolData() {
		loadItems();
		for (int i = 0; i < fileList.size(); i++) {
			CollaberFile file = fileList.get(i);
			CollaberFile inf = file;
			if (inf.getTool().equals(this)) {
				space.getDocumentStore().deleteAttachment(inf.getAttachment());
			}
		}
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion();
	}

	// ------------- COPY & PASTE ---------------------------//

	public void copyObjectsFrom(ITool tool) {
		loadItems();
		// Copies only the entries the other tool's getFiles returns, so hidden ones are skipped;
		// copying from itself does nothing.
		if (getPermission("PERMISSION_ADD_FILE").check(getIdentityMember())) {
			if (tool == this) {
				return;
			}
			IFileTool fileTool = (IFileTool) tool;
			for (IFile file : fileTool.getFiles()) {
				// Each file is copied into this tool's folder of the same path, or its root.
				CollaberFile parent = getFileLocal(file.getParentFile().getPath());
				copyFile(parent != null ? parent : root, file);
			}
		}

	}

	/**
	 * For a file, the source's data stream is copied into a new document and its use count is
	 * raised; folders have no attachment. The copy keeps the source name, but the local member
	 * becomes its creator and the current time its creation date.
	 */
	public synchronized CollaberFile copyFile(IFile parent, IFile file) {
		loadItems();
		if (getPermission("PERMISSION_ADD_FILE").check(getIdentityMember())) {
			IAttachment at = null;
			if (!file.isFolder()) {
				InputStream stream = file.getData();
				at = store.createDocument(stream, file.getName());
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				at.incrementUseCount();
			}
			Date createdDate = new Date(System.currentTimeMillis());
			CollaberFile newFile = new CollaberFile(this, space
					.getIdentityContact(), createdDate, file.getName(), at,
					(CollaberFile) parent);
			fileList.add(newFile);
			filesMap.put(newFile.getPath(), newFile);
			obj.startTransaction();

			FileInfo info = new FileInfo(newFile);
			Command cmd = new Command(getIdentityMember().getID(), FILE_ADDED,
					newFile.getPath(), null);
			// The FileInfo lets other members rebuild the entry in processFileAdded.
			cmd.next = info;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();

			fireCollaberFileListener(newFile, FILE_ADDED, null,
					getIdentityMember().getContact());
			notifyModification("files", getIdentityMember().getContact());
			return newFile;
		}
		return null;
	}

	@Override
	public IFile getRoot() {
		return root;
	}

	/**
	 * A folder is an entry with a null attachment; otherwise it is saved, sent and announced in
	 * the same way as a file.
	 */
	public CollaberFile createFolder(CollaberFile parent, String name) {
		loadItems();
		if (getPermission("PERMISSION_ADD_FILE").check(getIdentityMember())) {
			Date createdDate = new Date(System.currentTimeMillis());
			CollaberFile inf = new CollaberFile(this,
					space.getIdentityContact(), createdDate, name, null, parent);
			fileList.add(inf);
			filesMap.put(inf.getPath(), inf);
			obj.startTransaction();

			FileInfo info = new FileInfo(inf);
			Command cmd = new Command(getIdentityMember().getID(), FILE_ADDED,
					inf.getPath(), null);
			cmd.next = info;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();

			fireCollaberFileListener(inf, FILE_ADDED, null, getIdentityMember()
					.getContact());
			notifyModification("files", getIdentityMember().getContact());
			return inf;
		}
		return null;
	}

	public IFile[] getFiles(CollaberFile parentFolder) {
		// the folder's stored count is corrected if more children are found
		int count = parentFolder.getCount();
		// Children are matched by the identity of their parent link, and hidden children still
		// count toward x.
		ArrayList<IFile> list = new ArrayList<IFile>(count);
		int x = 0;
		boolean countDiffered = false;
		for (IFile file : fileList) {
			if (file.getParentFile() != parentFolder) {
				continue;
			}
			x++;
			// Example: with a stored count of 2 and 3 children found, x reaches 3, an error is
			// logged and the count becomes 3. A count higher than the number of children found is
			// left unchanged.
			if (x > count) {
				countDiffered = true;
				LOG.error("Invalid File Size Count: " + count + " x=" + x);
			}
			if (!file.isHidden()
					&& (showHiddenObjects || !file.isHiddenFromMe())) {
				list.add(file);
			}
		}
		if (countDiffered) {
			parentFolder.setCount(x);
		}
		return list.toArray(new IFile[list.size()]);
	}

	/**
	 * Copies the local file into the document store, raises its use count, then records and sends
	 * FILE_ADDED as copyFile does. Returns null when permission is missing, or when the file is
	 * null or does not exist.
	 */
	public CollaberFile addFile(CollaberFile parentFile, File file,
			String fileName) {
		loadItems();
		if (getPermission("PERMISSION_ADD_FILE").check(getIdentityMember())
				&& file != null && file.exists()) {

			IAttachment at = space.getDocumentStore().createDocument(file);
			at.incrementUseCount();

			Date createdDate = new Date(System.currentTimeMillis());
			CollaberFile inf = new CollaberFile(this,
					space.getIdentityContact(), createdDate, fileName, at,
					parentFile);
			fileList.add(inf);
			filesMap.put(inf.getPath(), inf);

			obj.startTransaction();
			FileInfo info = new FileInfo(inf);
			Command cmd = new Command(getIdentityMember().getID(), FILE_ADDED,
					inf.getPath(), null);
			cmd.next = info;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();

			fireCollaberFileListener(inf, FILE_ADDED, null, getIdentityMember()
					.getContact());
			notifyModification("files", getIdentityMember().getContact());
			return inf;
		}
		return null;
	}

	/**
	 * Expects the entry's name to be changed already: getPath gives the new path, and the old one
	 * is rebuilt from the parent path and the old name.
	 */
	public void renameFile(CollaberFile file, String oldName) {
		String oldPath = file.getParentPath() + '/' + oldName;
		String newPath = file.getPath();
		filesMap.remove(oldPath);
		filesMap.put(newPath, file);
		// Each descendant of a folder gets a new parent path and map key. Example: renaming P/a to
		// P/b turns parent path P/a/c into P/b/c and P/a into P/b.
		if (file.isFolder()) {
			String oldPathWithSlash = oldPath + '/';
			for (CollaberFile next : fileList) {
				String parentPath = next.getParentPath();
				// The trailing slash keeps a sibling such as P/ab from matching P/a.
				int index = parentPath.indexOf(oldPathWithSlash);
				if (index == 0) {
					String oldPathOfnext = next.getPath();
					String newParentPath = newPath
							+ parentPath.substring(oldPath.length());
					filesMap.remove(oldPathOfnext);
					next.setParentPath(newParentPath);
					filesMap.put(next.getPath(), next);
				} else if (parentPath.equals(oldPath)) {
					String oldPathOfnext = next.getPath();
					filesMap.remove(oldPathOfnext);
					next.setParentPath(newPath);
					filesMap.put(next.getPath(), next);
				}
			}
		}
	}

	/**
	 * Direct child folders only; files and deeper folders are skipped.
	 */
	public IFile[] getSubFolders(CollaberFile parentFolder) {
		ArrayList<IFile> list = new ArrayList<IFile>(10);
		for (IFile file : fileList) {
			if (file.isFolder() && file.getParentFile() == parentFolder) {
				list.add(file);
			}
		}
		return list.toArray(new IFile[list.size()]);
	}

	public void removeFileToolListener(IFileToolListener listener) {
		fileListener.remove(listener);
	}

	/**
	 * Supplies the payload for a command from its code and path: FileInfo for an added entry, the
	 * tool's current modified date for a removal, or the entry's own command for FILE_DATA. It
	 * gives null when the entry no longer exists.
	 */
	@Override
	protected Serializable getCommandData(Command cmd) {
		loadItems();
		switch (cmd.command) {
		case FILE_ADDED:
			CollaberFile file = getFileLocal(cmd.arg1);
			if (file != null) {
				return new FileInfo(file);
			}
			break;
		case FILE_REMOVED:
			return lastModifiedDate;
		case FILE_DATA:
			file = getFileLocal(cmd.arg1);
			if (file != null) {
				return file.getCommand(cmd.memberID, cmd.version);
			}
		default:
			break;
		}
		return null;
	}

	/**
	 * When an entry sends its own command, it is marked FILE_DATA with the entry's path, so
	 * processFileData on the receiving side can route it.
	 */
	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		if (sender instanceof IFile) {
			command.command = FILE_DATA;
			command.arg1 = ((IFile) sender).getPath();
		}
	}
	
	public boolean getShowHiddenObjects(){
		return showHiddenObjects;
	}

	/**
	 * Listeners are told the entry was removed so that views drop it; local selects which counter
	 * grows.
	 */
	@Override
	public void objectHidden(IHideableObject obj, boolean local) {
		if (local) {
			hiddenCountLocal++;
		} else {
			hiddenCount++;
		}
		fireCollaberFileListener((CollaberFile) obj, FILE_REMOVED, null,
				getIdentityMember().getContact());
	}

	/**
	 * Mirrors objectHidden: the matching counter falls and listeners see the entry added again.
	 */
	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		if (local) {
			hiddenCountLocal--;
		} else {
			hiddenCount--;
		}
		fireCollaberFileListener((CollaberFile) object, FILE_ADDED, null,
				getIdentityMember().getContact());
	}

	/**
	 * Only entries hidden from this member are affected: each gets an added or removed event when
	 * the setting flips, and repeating the same value does nothing.
	 */
	public void setShowHiddenObjects(boolean val) {
		if (showHiddenObjects == val) {
			return;
		}
		showHiddenObjects = val;
		if (showHiddenObjects) {
			for (CollaberFile file : fileList) {
				if (file.isHiddenFromMe()) {
					fireCollaberFileListener(file, FILE_ADDED, null,
							getIdentityMember().getContact());
				}
			}
		} else {
			for (CollaberFile file : fileList) {
				if (file.isHiddenFromMe()) {
					fireCollaberFileListener(file, FILE_REMOVED, null,
							getIdentityMember().getContact());
				}
			}
		}
	}

	/**
	 * Mirrors a local file or directory tree into the given folder. Directories are reused or
	 * created and walked recursively.
	 */
	protected void addFiles(IFile parentFolder, File f, boolean replace) {
		if (parentFolder == null || !parentFolder.isFolder()) {
			return;
		}
		IFile file = parentFolder.getFile(f.getName());
		// A file and a folder with the same name stop that branch.
		if (file != null && file.isFolder() != f.isDirectory()) {
			return;
		}
		if (f.isDirectory()) {
			if (file == null) {
				file = parentFolder.createFolder(f.getName());
			}
			for (File each : f.listFiles()) {
				addFiles(file, each, replace);
			}
		} else {
			if (file != null) {
				if (replace) {
					parentFolder.deleteFile(file);
					// The new copy is added only if the deletion actually removed the old entry;
					// without replace, existing files are kept.
					if (parentFolder.getFile(f.getName()) == null) {
						parentFolder.addFile(f);
					}
				}
			} else {
				parentFolder.addFile(f);
			}
		}
	}

}
