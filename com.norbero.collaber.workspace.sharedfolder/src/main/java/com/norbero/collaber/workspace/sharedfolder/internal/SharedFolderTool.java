/*
 * Keeps a local directory and a shared workspace in step in both directions. A timer-driven scan
 * finds files and folders added, changed or removed on disk, records them in the backing saved
 * object and sends them to the space as commands, while commands from other members are applied to
 * disk through processCommand. The files and folders maps, keyed by path relative to dirPath, are
 * the state both directions read and change, and they must stay in line with the saved object's
 * lists. Remote commands that cannot be applied yet are queued and retried at the start of the
 * next synchronize. Filters loaded from an extension point, plus a persisted default filter,
 * decide which local entries are skipped.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.FileUtils;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.sharedfolder.IDefaultFilter;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;
import com.norbero.collaber.workspace.sharedfolder.IFileSyncFile;
import com.norbero.collaber.workspace.sharedfolder.IFileSyncFolder;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderToolListener;
import com.norbero.collaber.workspace.sharedfolder.ISynchronizationFilter;
import com.norbero.collaber.workspace.sharedfolder.internal.migrator.Migrator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;

public class SharedFolderTool extends AbstractTool implements
		ISharedFolderTool, IAlertProvider {

	/**
	 * Local separator; it is sent as the second command argument, and receivers use its first
	 * character to convert paths to their own separator.
	 */
	static String FS = File.separator;
	private Logger LOG = Logger.getLogger(SharedFolderTool.class);

	private static final String FILES = "files";
	private static final String FOLDERS = "folders";
	private static final String PATH = "path";

	/**
	 * Tracked files keyed by path relative to dirPath with local separators, for example
	 * "docs/a.txt" on a Unix system; the same objects sit in the saved object's FILES list, so
	 * both are changed together.
	 */
	private HashMap<String, FileSyncFile> files;

	/**
	 * Tracked folders, keyed the same way as files and mirrored in the saved object's FOLDERS
	 * list.
	 */
	private HashMap<String, FileSyncFolder> folders;
	/**
	 * Holds ISynchronizationFilter instances; checkFilter excludes an entry as soon as any one of
	 * them returns true.
	 */
	private ListenerList filterListener;
	/**
	 * Root of the shared folder; relative paths are cut from absolute ones with
	 * substring(dirPath.length()), so it must end with a separator.
	 */
	private String dirPath;
	/**
	 * Calls synchronize on each run; this class only creates it and hands it out through
	 * getTimerTask.
	 */
	private TimerTask timerTask;
	/**
	 * synchronize does nothing until this is true; the first two constructors and load set it.
	 */
	private boolean loaded;
	/**
	 * When true, synchronize returns at once; stopSynchronizing sets it and startSynchronizing
	 * clears it, so isRunning reports its negation.
	 */
	private boolean isSync;
	private ListenerList listeners = new ListenerList();

	private static final String ISSYNC = "isSync";
	/**
	 * Command codes carried in Command.command; processCommand, getCommandData and
	 * fireSharedFolderListener switch on them, so each must stay distinct.
	 */
	private static final short FILE_ADDED = 201;
	private static final short FILE_REMOVED = 202;
	private static final short FILE_MODIFIED = 203;
	private static final short DIR_REMOVED = 204;
	private static final short DIR_ADDED = 205;
	private static final String DEFAULT_FILTER = "defaultFilter";

	/**
	 * A remote command held back for retry, together with its sender and the local relative path
	 * that isFileinQueue matches against.
	 */
	class FileCommand {
		public Object spaceObject;
		private String path;
		private IMember member;

		public FileCommand(IMember member, Object spaceObject,
				String relativePath) {
			this.member = member;
			this.spaceObject = spaceObject;
			this.path = relativePath;
		}

		public IMember getMember() {
			return member;
		}
	}

	/**
	 * Queue of deferred remote commands, drained by executeFileCommandsInQueue at the start of
	 * each synchronize.
	 */
	private ArrayList<FileCommand> list;

	/**
	 * Rebuilt on every synchronize with directories found on disk but absent from folders;
	 * verifyFile reads it to hold back file events for files inside such a directory.
	 */
	private ArrayList<String> addedFolders;

	/**
	 * True while the root is the default per-tool folder; setDirectoryPath clears it and load
	 * recomputes it from the stored path.
	 */
	private boolean isTempFolder;

	private ListenerList fileListener = new ListenerList();

	/**
	 * Persisted under DEFAULT_FILTER and always registered as one of the filters.
	 */
	private DefaultFilter defaultFilter;

	/**
	 * Creates a new tool rooted at a per-tool folder under the user's home directory, then
	 * registers filters, alerts, the permission and the timer task before marking the tool loaded.
	 */
	public SharedFolderTool(String name, String desc, ICollaberWorkSpace space,
			SharedFolderToolManager manager) {
		super(space, manager, name, desc);
		this.files = new HashMap<String, FileSyncFile>();
		this.folders = new HashMap<String, FileSyncFolder>();
		this.filterListener = new ListenerList();
		this.list = new ArrayList<FileCommand>();
		// Uses the id set by the superclass constructor, so each tool gets its own folder; the
		// trailing separator lets later code join the root and a relative path by plain
		// concatenation.
		String defaultPath = System.getProperty("user.home") + FS + ".collaber"
				+ FS + "filesharingspaces" + FS + id + FS;
		isTempFolder = true;
		File temp = new File(defaultPath);
		if (!temp.exists()) {
			temp.mkdirs();
		}

		this.dirPath = defaultPath;
		defaultFilter = new DefaultFilter(this);
		addFilter(defaultFilter);
		init();
		registerAlerts();
		initPermissions();
		createTimerTask();
		// Only now may synchronize run, after the maps, root and filters are ready.
		loaded = true;

	}

	/**
	 * Registers one permission for changing the tool, granted to the role named by the given
	 * string.
	 */
	private void initPermissions() {
		createPermission(
				"PERMISSION_MODIFY_TOOL",
				Messages.getString("SharedFolderTool.ModifyToolDescription"),
				Messages.getString("SharedFolderTool.ModifyToolDisplayName"),
				new String[] { "ISpace.Manager" });
	}

	/**
	 * Rebuilds a tool from packed metadata: received files are moved from their temporary location
	 * into the default root, and each packed folder is created on disk and tracked.
	 */
	public SharedFolderTool(IToolMetaData irmd, ICollaberWorkSpace space,
			SharedFolderToolManager manager) {
		super(space, manager, irmd);
		this.files = new HashMap<String, FileSyncFile>();
		this.folders = new HashMap<String, FileSyncFolder>();
		this.filterListener = new ListenerList();
		this.list = new ArrayList<FileCommand>();

		SharedFolderToolMetaData data = (SharedFolderToolMetaData) irmd;
		// Only the first character of the sender's separator is used when converting paths below.
		String remoteFileSeparator = data.fs;
		init();

		String defaultPath = System.getProperty("user.home") + FS + ".collaber"
				+ FS + "filesharingspaces" + FS + id + FS;
		isTempFolder = true;
		File temp = new File(defaultPath);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		this.dirPath = defaultPath;

		for (FileInfo info : data.filesInfo) {
			String relativePath = info.getRelativePath();
			relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
					File.separatorChar);
			// Rejects any path that resolves outside the root, for example one whose ".." steps
			// climb above it after conversion.
			if (!isInsideDirectory(relativePath)) {
				LOG.info("Ignoring file outside shared folder: " + relativePath);
				continue;
			}
			File fd = new File(dirPath + relativePath);
			boolean result = info.moveTo(fd);
			LOG.info("temp file moved to " + relativePath + " : " + result);
			// Stores the on-disk timestamp so the first scan in verifyFile sees no difference and
			// does not report the file as locally modified.
			info.setLastModified(fd.lastModified());
			FileSyncFile fsf = new FileSyncFile(this, info, remoteFileSeparator);
			files.put(relativePath, fsf);
			// Marks the inherited read flag once at least one file has been received.
			isRead = true;
		}

		for (String folder : data.packedFolders) {
			folder = folder.replace(remoteFileSeparator.charAt(0),
					File.separatorChar);
			if (!isInsideDirectory(folder)) {
				LOG.info("Ignoring folder outside shared folder: " + folder);
				continue;
			}
			File folderObj = new File(this.dirPath, folder);
			folderObj.mkdirs();
			FileSyncFolder syncFolder = new FileSyncFolder(this, folder);
			folders.put(folder, syncFolder);
		}

		registerAlerts();
		createTimerTask();
		// Here the default filter is added after init has loaded the extension filters.
		defaultFilter = new DefaultFilter(this);
		addFilter(defaultFilter);
		loaded = true;
	}

	/**
	 * Leaves dirPath and loaded unset, so synchronize returns at once until load supplies both.
	 */
	public SharedFolderTool(ICollaberWorkSpace space,
			SharedFolderToolManager manager) {
		super(space, manager);
		this.files = new HashMap<String, FileSyncFile>();
		this.folders = new HashMap<String, FileSyncFolder>();
		this.filterListener = new ListenerList();
		this.list = new ArrayList<FileCommand>();
		init();
		createTimerTask();
		registerAlerts();
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * Wraps synchronize in a TimerTask so a timer can run the scan repeatedly.
	 */
	private void createTimerTask() {
		this.timerTask = new TimerTask() {
			@Override
			public void run() {
				synchronize();
			}
		};
	}

	/**
	 * Runs one scan pass; it is synchronized with processCommand and the other locked methods, so
	 * a remote command and a local scan never change the maps at the same time.
	 */
	public synchronized void synchronize() {
		if (isSync()) {
			return;
		}
		if (!loaded) {
			return;
		}
		if (dirPath == null) {
			return;
		}
		// Without a saved object there is nowhere to record changes, so the pass is skipped.
		if (obj == null) {
			return;
		}
		// Guarantees the trailing separator that the substring-based relative paths in scanDir and
		// verifyFile need.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		// Queued remote commands run before the scan, so the scan compares disk against maps they
		// have already updated.
		executeFileCommandsInQueue();
		File baseDir = new File(dirPath);
		if (!baseDir.exists()) {
			return;
		}

		// Collect directories that exist on disk but are not known to the space
		addedFolders = new ArrayList<String>();
		// Records new and modified files as it walks and fills addedFolders for the next step.
		scanDir(baseDir);
		updateAddedDirectoriesInSpace(baseDir);
		// Removed directories are handled before removed files, so files under a vanished folder
		// leave the maps silently with it instead of each sending its own removal.
		updateRemovedDirectoriesInSpace();
		updateRemovedFiles();
	}

	/**
	 * Walks a snapshot array because entries are removed from the map during the loop; each file
	 * missing on disk is dropped from both map and saved list, and a FILE_REMOVED command is saved
	 * and sent inside one transaction.
	 */
	private void updateRemovedFiles() {

		// Check for Removed files
		for (FileSyncFile temp : files.values().toArray(new FileSyncFile[0])) {
			File tempFile = new File(temp.getAbsolutePath());
			if (!tempFile.exists()) {
				String relativePath = temp.getRelativePath();
				IMember mem = getIdentityMember();

				obj.startTransaction();
				files.remove(relativePath);
				LOG.info("File: " + relativePath
						+ " removed frm filesyncspace" + name);
				Command cmd = new Command(mem.getID(), FILE_REMOVED,
						relativePath, FS);
				obj.saveCommand(cmd);
				space.sendCommand(cmd, this);
				obj.removeFromList(FILES, temp);
				obj.commitTransaction();
				fireSharedFolderListener(temp, FILE_REMOVED, mem.getContact());
				notifyModification(FILES, getIdentityMember().getContact());
			}
		}
	}

	/**
	 * Every new directory that no filter rejects is tracked and saved; a DIR_ADDED command is sent
	 * only for an empty one.
	 */
	private void updateAddedDirectoriesInSpace(File baseDir) {
		// Send added new Folders to server
		for (String relativePath : addedFolders) {
			File f = new File(dirPath, relativePath);

			if (checkFilter(f)) {
				continue;
			}
			IMember mem = getIdentityMember();

			obj.startTransaction();
			FileSyncFolder folder = new FileSyncFolder(this, relativePath);
			folders.put(relativePath, folder);
			LOG.info("Folder " + relativePath
					+ " added to filesyncspace" + name);
			// list returns null when the directory cannot be read, and then no command is sent.
			String[] names = f.list();
			if (names != null && names.length == 0) {
				Command cmd = new Command(mem.getID(), DIR_ADDED, relativePath,
						FS);
				obj.saveCommand(cmd);
				space.sendCommand(cmd, this);
			}
			obj.addToList(FOLDERS, folder);
			obj.commit();
			obj.commitTransaction();

			// Listeners hear about the folder whether or not a command was sent.
			fireSharedFolderListener(folder, DIR_ADDED, mem.getContact());

			notifyModification(FILES, mem.getContact());
		}

	}

	/**
	 * Sorting case-insensitively puts a parent before its descendants, for example "a" before
	 * "a/b", so the parent's removal takes the descendants out of folders and only the top folder
	 * sends DIR_REMOVED.
	 */
	private void updateRemovedDirectoriesInSpace() {
		// Check for removed Directories
		String[] folderList = folders.keySet().toArray(new String[0]);
		Arrays.sort(folderList, String.CASE_INSENSITIVE_ORDER);
		for (String relativePath : folderList) {
			// A key already taken out by an earlier parent ends this pass; any further removed
			// folders are handled on a later synchronize.
			if (!folders.containsKey(relativePath)) {
				return;
			}
			File f = new File(dirPath, relativePath);
			if (!f.exists()) {
				for (FileSyncFolder folder1 : folders.values().toArray(
						new FileSyncFolder[0])) {
					// Only entries below the removed folder match, so siblings that share the
					// prefix, for example "doc" and "docs", are kept.
					if (folder1.getRelativePath().startsWith(
							relativePath + File.separator)) {
						folders.remove(folder1.getRelativePath());
						obj.removeFromList(FOLDERS, folder1);
						LOG.info("Folder: " + folder1.getRelativePath()
								+ " removed from filesyncspace: " + name);
					}
				}

				// Files under the removed folder are dropped without their own commands, since the
				// folder command covers them.
				for (FileSyncFile file : files.values().toArray(
						new FileSyncFile[0])) {
					if (file.getRelativePath().startsWith(
							relativePath + File.separator)) {
						files.remove(file.getRelativePath());
						obj.removeFromList(FILES, file);
						LOG.info("File: " + file.getRelativePath()
								+ " removed from filesyncspace: " + name);
					}
				}

				IMember mem = getIdentityMember();
				obj.startTransaction();
				FileSyncFolder requiredFolder = folders.get(relativePath);
				folders.remove(relativePath);
				LOG.info("Folder: " + relativePath
						+ " removed from filesyncspace: " + name);
				Command cmd = new Command(mem.getID(), DIR_REMOVED,
						relativePath, FS);
				obj.saveCommand(cmd);
				space.sendCommand(cmd, this);
				// The folder object was taken as requiredFolder before its entry was removed.
				obj.removeFromList(FOLDERS, requiredFolder);
				obj.commitTransaction();

				if (requiredFolder != null) {
					fireSharedFolderListener(requiredFolder, DIR_REMOVED,
							mem.getContact());
				}
				notifyModification(FILES, mem.getContact());
			}
		}
	}

	/**
	 * Walks the tree depth-first; each directory's relative path comes from cutting off the root,
	 * and directories are queued before the filter is checked, which updateAddedDirectoriesInSpace
	 * does later.
	 */
	private synchronized void scanDir(File dir) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				String tempRelativePath = f.getAbsolutePath().substring(
						dirPath.length());
				if (!folders.containsKey(tempRelativePath)) {
					addedFolders.add(tempRelativePath);
				}
				scanDir(f);
			} else {
				verifyFile(f);
			}
		}
	}

	/**
	 * Passes the root to every filter along with the entry, and returns true at the first filter
	 * that asks to exclude it.
	 */
	private boolean checkFilter(File f) {
		for (Object obj : filterListener.getListeners()) {
			ISynchronizationFilter filter = (ISynchronizationFilter) obj;
			if (filter.doFilter(f, dirPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A file absent from the map is announced with FILE_ADDED, carrying its FileInfo in cmd.next;
	 * a tracked file whose timestamp differs from the stored one is announced with FILE_MODIFIED.
	 */
	private synchronized void verifyFile(File f) {
		String relativePath = f.getAbsolutePath().substring(dirPath.length());
		FileSyncFile temp = files.get(relativePath);
		if (temp == null) {
			if (checkFilter(f)) {
				return;
			}
			temp = new FileSyncFile(this, f);
			LOG.info("File " + temp.getName()
					+ "added to filesyncspace: " + name);
			files.put(temp.getRelativePath(), temp);

			IMember mem = getIdentityMember();
			obj.startTransaction();
			Command cmd = new Command(mem.getID(), FILE_ADDED, relativePath, FS);
			FileInfo info = temp.getFileInfo();
			cmd.next = info;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			obj.addToList(FILES, temp);
			obj.commit();
			obj.commitTransaction();

			// Get the parent folder path of added file path
			int index = temp.getRelativePath().lastIndexOf(File.separator);
			if (index != -1) {
				String parentPath = temp.getRelativePath()
						.substring(0, index);
				if (addedFolders == null || !addedFolders.contains(parentPath)) {
					fireSharedFolderListener(temp, FILE_ADDED,
							mem.getContact());
				}
			} else {
				fireSharedFolderListener(temp, FILE_ADDED, mem.getContact());
			}
		}

		// Change is detected only by comparing last-modified times, not content.
		if (temp.getLastModified() != f.lastModified()) {
			if (checkFilter(f)) {
				return;
			}
			temp.update(f);
			temp.setLastModifier(getIdentityMember().getContact());
			LOG.info("File " + temp.getName()
					+ " modified in filesyncspace: " + name);

			IMember mem = getIdentityMember();
			obj.startTransaction();
			Command cmd = new Command(mem.getID(), FILE_MODIFIED, relativePath,
					FS);
			FileInfo info = temp.getFileInfo();
			cmd.next = info;
			obj.saveCommand(cmd);
			// The version is raised after the command is saved and before it is sent; receivers
			// compare versions in processFileModified to spot conflicts.
			temp.incrementVersion();
			space.sendCommand(cmd, this);
			temp.saveData();
			obj.commitTransaction();
			fireSharedFolderListener(temp, FILE_MODIFIED, getIdentityMember()
					.getContact());
		}

	}

	/**
	 * Feeds each queued command back through processCommand, whose handlers may queue it again
	 * when it still cannot be applied.
	 */
	private void executeFileCommandsInQueue() {
		for (int i = 0; i < list.size(); i++) {
			FileCommand c = list.get(i);
			list.remove(c);
			IMember member = c.getMember();
			Command data = (Command) c.spaceObject;
			processCommand(data, member);
		}
	}

	/**
	 * Groups paths by prefix: it takes the first remaining path, collects every path starting with
	 * it, and keeps that first one; ["a", "a/b", "c"] gives ["a", "c"], and the input list ends up
	 * empty.
	 */
	@SuppressWarnings("unused")
	private ArrayList<FileSyncFolder> findRelatedFolders(
			ArrayList<FileSyncFolder> removedDirs) {
		ArrayList<FileSyncFolder> similar = new ArrayList<FileSyncFolder>();
		while (removedDirs.size() != 0) {
			ArrayList<FileSyncFolder> sameDirTree = new ArrayList<FileSyncFolder>();
			for (int j = 0; j < removedDirs.size(); j++) {
				if (removedDirs.get(j).getRelativePath()
						.startsWith(removedDirs.get(0).getRelativePath())) {
					sameDirTree.add(removedDirs.get(j));
				}
			}

			removedDirs.removeAll(sameDirTree);
			similar.add(sameDirTree.get(0));
		}
		return similar;
	}

	/**
	 * Points the tool at a new root without moving any files, persists the path when a saved
	 * object exists, and scans at once.
	 */
	public synchronized void attach(String dirPath) {
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		this.dirPath = dirPath;
		if (obj != null) {
			obj.setString(PATH, dirPath);
			obj.commit();
		}
		synchronize();
	}

	/**
	 * Returns a new array, so callers can iterate while the map changes.
	 */
	public synchronized FileSyncFile[] getFiles() {
		return files.values().toArray(new FileSyncFile[0]);
	}

	/**
	 * Returns the map's live key view rather than a copy.
	 */
	public synchronized Set<String> getFoldersRelativePaths() {
		return folders.keySet();
	}

	/**
	 * Factory the storage layer calls for each child name; names it does not know go to the
	 * superclass.
	 */
	@Override
	public synchronized IDataObject createChild(String name) {
		if (name.equals(FILES)) {
			return new FileSyncFile(this);
		} else if (name.equals(FOLDERS)) {
			return new FileSyncFolder(this);
		} else if (name.equals(DEFAULT_FILTER)) {
			return new DefaultFilter(this);
		}
		return super.createChild(name);
	}

	/**
	 * Declares the stored fields this tool adds to those of the superclass.
	 */
	@Override
	public synchronized void create(IDataStructure os) {
		super.create(os);
		os.add(PATH, (short) 18, null, 0);
		os.add(FILES, (short) 20, FileSyncFile.class.getName(), 0);
		os.add(FOLDERS, (short) 20, null, 1);
		os.add(ISSYNC, (short) 10, null, 1);
		os.add(DEFAULT_FILTER, (short) 19, null, 0);
	}

	/**
	 * Rebuilds both maps from the saved lists keyed by relative path; a stored ISSYNC of 1 means
	 * synchronizing is paused.
	 */
	@Override
	public synchronized void load(ISavedObject obj) {
		super.load(obj);
		dirPath = obj.getString(PATH);
		ArrayList<FileSyncFile> filesArray = new ArrayList<FileSyncFile>();
		ArrayList<FileSyncFolder> folderArray = new ArrayList<FileSyncFolder>();
		obj.getList(FILES, filesArray);
		obj.getList(FOLDERS, folderArray);

		for (FileSyncFile file : filesArray) {
			files.put(file.getRelativePath(), file);
		}

		for (FileSyncFolder folder : folderArray) {
			folders.put(folder.getRelativePath(), folder);
		}
		loaded = true;
		setSync(obj.getInt(ISSYNC) == 1);
		defaultFilter = (DefaultFilter) obj.getObject(DEFAULT_FILTER);
		// Older saved data may lack the filter, so a fresh one is made.
		if (defaultFilter == null) {
			defaultFilter = new DefaultFilter(this);
		}
		addFilter(defaultFilter);
		// The root counts as the default folder when its path contains both the default folder
		// name and this tool's id.
		if (dirPath != null) {
			isTempFolder = dirPath.contains(".collaber")
					&& dirPath.contains(this.id);
		}
	}

	public IDefaultFilter getDefaultFilter() {
		return defaultFilter;
	}

	/**
	 * Writes the maps, pause flag, root and default filter into the given object, then commits
	 * this tool's own saved object.
	 */
	@Override
	public synchronized void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		for (FileSyncFile temp : files.values()) {
			obj.addToList(FILES, temp);
		}
		for (FileSyncFolder temp : folders.values()) {
			obj.addToList(FOLDERS, temp);
		}
		obj.setInt(ISSYNC, isSync() ? 1 : 0);
		obj.setString(PATH, dirPath);
		obj.setObject(DEFAULT_FILTER, defaultFilter);
		this.obj.commit();
	}

	/**
	 * Alert types this provider declares; the removal handlers here fire the removed-file one.
	 */
	public String[] getSupportedAlerts() {
		return new String[] { "com.norbero.collaber.fileSyncSpace.fileModified",
				"com.norbero.collaber.fileSyncSpace.fileRemoved",
				"com.norbero.collaber.fileSyncSpace.newFileAdded" };
	}

	public TimerTask getTimerTask() {
		return timerTask;
	}

	/**
	 * Stores the read flag under "isRead" and commits when a saved object exists.
	 */
	public void setReadIndirect(boolean read) {
		isRead = read;
		if (obj != null) {
			obj.setInt("isRead", read ? 1 : 0);
			obj.commit();
		}
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	public String getDirectoryPath() {
		return dirPath;
	}

	/**
	 * Clears the pause flag; it uses obj directly, so it needs a saved object.
	 */
	public void startSynchronizing() {
		setSync(false);
		obj.setInt(ISSYNC, isSync() ? 1 : 0);
		obj.commit();
	}

	/**
	 * Sets the pause flag, after which synchronize returns at once; like startSynchronizing it
	 * needs a saved object.
	 */
	public void stopSynchronizing() {
		setSync(true);
		obj.setInt(ISSYNC, isSync() ? 1 : 0);
		obj.commit();
	}

	public boolean isRunning() {
		return !isSync();
	}

	public void addFilter(ISynchronizationFilter filter) {
		filterListener.add(filter);
	}
	
	public void removeFilter(ISynchronizationFilter filter) {
		filterListener.remove(filter);
	}

	/**
	 * Instantiates the "class" attribute of every configuration element contributed to the filter
	 * extension point and adds it as a filter; an element that fails to load is printed and
	 * skipped.
	 */
	public void init() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		String xtenstionPointId = "com.norbero.collaber.workspace.sharefolder.filter";
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint(xtenstionPointId);
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];

			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					Object obj = element.createExecutableExtension("class");
					ISynchronizationFilter filter = (ISynchronizationFilter) obj;
					addFilter(filter);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
	}

	public boolean isSync() {
		return isSync;
	}

	/**
	 * Persists the flag and notifies the space only when a saved object exists, so it may be
	 * called during construction.
	 */
	public void setSync(boolean isSync) {
		this.isSync = isSync;
		if (obj != null) {
			obj.setInt(ISSYNC, isSync() ? 1 : 0);
			obj.commit();
			notifyModification("info", getIdentityMember().getContact());
		}
	}

	/**
	 * Applies a remote command only after comparing the tracked state (memState) with the disk
	 * (sysState); it returns true when the command was handled or deliberately ignored, and false
	 * for unknown codes.
	 */
	@Override
	public synchronized boolean processCommand(Command data, IMember member) {
		// Let super process if possible
		if (super.processCommand(data, member)) {
			return true;
		}
		String relativePath = data.arg1;
		String remoteFileSeparator = data.arg2;
		relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
				File.separatorChar);
		if (!isInsideDirectory(relativePath)) {
			LOG.info("Ignoring path outside shared folder: " + relativePath);
			return true;
		}
		switch (data.command) {
		case FILE_ADDED:
			File sysFile = new File(dirPath, relativePath);
			boolean memState = files.containsKey(relativePath);
			boolean sysState = sysFile.exists();

			LOG.info("File: " + relativePath + "added ");
			// A file already on disk is not overwritten: it is tracked if needed and the incoming
			// copy goes through conflict handling.
			if (sysState) {
				if (!memState) {
					LOG.info("File already exists in system.. synchronzing: ");
					synchronizeFile(sysFile, relativePath);
				}
				FileInfo info = (FileInfo) data.next;
				LOG.info("processing conflicting changes for file: ");
				processConflictingFileChanges(member.getContact(), files
						.get(relativePath), info);
				return true;
			} else if (memState) {
				LOG.info("Removing : " + relativePath + "from Memory");
				FileSyncFile f = files.get(relativePath);
				files.remove(relativePath);
				obj.removeFromList(FILES, f);
			}
			processFileAdded(data, member);
			break;
		case FILE_REMOVED:
			sysFile = new File(dirPath, relativePath);
			memState = files.containsKey(relativePath);
			sysState = sysFile.exists();
			// Tracked but already gone means only the stale entry is dropped; present but
			// untracked means it is registered locally, which sends this side's own FILE_ADDED,
			// instead of being deleted.
			if (memState && !sysState) {
				FileSyncFile f = files.get(relativePath);
				files.remove(relativePath);
				obj.removeFromList(FILES, f);
				LOG.info("Required file " + relativePath
						+ " does not exist in the system,so returning. ");
				return true;
			} else if (!memState && sysState) {
				LOG.info("synchronzing: ");
				synchronizeFile(sysFile, relativePath);
				return true;
			}
			processFilesRemoved(data, member);
			break;
		case FILE_MODIFIED:
			sysFile = new File(dirPath, relativePath);
			memState = files.containsKey(relativePath);
			sysState = sysFile.exists();
			// A file missing locally is treated as an addition, and any stale entry is dropped
			// first.
			if (!sysState) {
				FileSyncFile f = files.get(relativePath);
				if (f != null) {
					files.remove(relativePath);
					obj.removeFromList(FILES, f);
				}
				processFileAdded(data, member);
				return true;
			} else if (!memState && sysState) {
				LOG.info("synchronzing: ");
				synchronizeFile(sysFile, relativePath);
			}
			processFileModified(data, member);
			break;
		case DIR_REMOVED:
			File sysFolder = new File(dirPath, relativePath);
			memState = folders.containsKey(relativePath);
			sysState = sysFolder.exists();
			// A folder already gone only loses its entry; an untracked one on disk is registered
			// and kept, and one that is both tracked and present is deleted.
			if (!sysState) {
				FileSyncFolder folder = folders.get(relativePath);
				if (folder != null) {
					folders.remove(relativePath);
					obj.removeFromList(FOLDERS, folder);
				}
				LOG.info("Required folder " + relativePath
						+ " does not exist in the system,so returning. ");
				return true;
			} else if (!memState && sysState) {
				LOG.info("synchronizing. ");
				synchronizeFile(sysFolder, relativePath);
				return true;
			}
			processDirRemoved(data, member);
			break;
		case DIR_ADDED:
			sysFile = new File(dirPath, relativePath);
			memState = folders.containsKey(relativePath);
			sysState = sysFile.exists();

			// An existing folder just gets tracked; a tracked but missing one loses its entry and
			// is recreated by processDirAdded.
			if (sysState) {
				if (!memState) {
					FileSyncFolder folder = new FileSyncFolder(this,
							relativePath);
					folders.put(relativePath, folder);
					obj.addToList(FOLDERS, folder);
					obj.commit();
				}
				LOG.info("Required directory already exists ");
				return true;
			} else if (memState) {
				FileSyncFolder folder = folders.get(relativePath);
				folders.remove(relativePath);
				obj.removeFromList(FOLDERS, folder);
			}
			processDirAdded(data, member);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Canonicalizing resolves ".." and symbolic links before the prefix test; adding a separator
	 * to both sides keeps "/x/shared2" from counting as inside "/x/shared", while the root itself
	 * counts as inside. A null root stands for the working directory, and an IO failure returns
	 * false.
	 */
	private boolean isInsideDirectory(String relativePath) {
		try {
			File base = new File(dirPath == null ? "" : dirPath)
					.getCanonicalFile();
			File target = new File(base, relativePath).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return (target.getPath() + File.separator).startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Registers an untracked local entry: files go through verifyFile, and a directory no filter
	 * rejects is tracked with a DIR_ADDED command sent whether empty or not, without firing
	 * listener events.
	 */
	private void synchronizeFile(File f, String relativePath) {
		if (f.isFile()) {
			verifyFile(f);
		} else if (f.isDirectory()) {
			if (checkFilter(f)) {
				return;
			}
			if (f.exists()) {
				if (!folders.containsKey(relativePath)) {
					IMember mem = getIdentityMember();
					FileSyncFolder folder = new FileSyncFolder(this,
							relativePath);
					folders.put(relativePath, folder);

					obj.startTransaction();
					Command cmd = new Command(mem.getID(), DIR_ADDED,
							relativePath, FS);
					obj.saveCommand(cmd);
					space.sendCommand(cmd, this);
					obj.addToList(FOLDERS, folder);
					obj.commit();
					obj.commitTransaction();
				}
			}

		}
	}

	/**
	 * Creates the folder on disk if needed and tracks it; a folder already tracked is left alone.
	 */
	private void processDirAdded(Command data, IMember member) {
		String remoteFileSeparator = data.arg2;
		String relativePath = data.arg1;
		relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
				File.separatorChar);

		LOG.info("Folder " + " \"" + relativePath + "\"" + " Added by "
				+ member);

		if (!folders.containsKey(relativePath)) {
			File f = new File(dirPath, relativePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			FileSyncFolder folder = new FileSyncFolder(this, relativePath);
			folders.put(relativePath, folder);
			obj.addToList(FOLDERS, folder);
			obj.commit();
			fireSharedFolderListener(folder, DIR_ADDED, member.getContact());
			notifyModification(FILES, member.getContact());
		}
	}

	/**
	 * Deletes the local folder; once it is gone, the folder and every entry beneath it leave the
	 * maps and saved lists and a removal alert with the absolute path is fired, and if it still
	 * exists the command is queued for retry.
	 */
	private void processDirRemoved(Command data, IMember member) {

		String remoteFileSeparator = data.arg2;
		String relativePath = data.arg1;
		LOG.info("Folder " + " \"" + relativePath + "\"" + " removed by "
				+ member);
		relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
				File.separatorChar);
		FileSyncFolder folder = folders.get(relativePath);
		if (folder == null) {
			return;
		}
		// Plain concatenation relies on dirPath ending with a separator.
		File f = new File(dirPath + relativePath);

		FileUtils.deleteDir(f);
		if (!f.exists()) {
			FileSyncFolder requiredFolder = folders.get(relativePath);
			for (FileSyncFolder fol : folders.values().toArray(
					new FileSyncFolder[0])) {
				if (fol.getRelativePath().equals(relativePath)
						|| fol.getRelativePath().startsWith(
								relativePath + File.separator)) {
					folders.remove(fol.getRelativePath());
					obj.removeFromList(FOLDERS, fol);
				}
			}

			for (FileSyncFile file : files.values().toArray(
					new FileSyncFile[0])) {
				if (file.getRelativePath().startsWith(
						relativePath + File.separator)) {
					files.remove(file.getRelativePath());
					obj.removeFromList(FILES, file);
				}
			}
			obj.commit();
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(
							"com.norbero.collaber.fileSyncSpace.fileRemoved",
							1, f.getAbsolutePath(),
							this);
			if (requiredFolder != null) {
				fireSharedFolderListener(requiredFolder, DIR_REMOVED,
						member.getContact());
			}
			notifyModification(FILES, member.getContact());
		} else {
			list.add(new FileCommand(member, data, relativePath));
		}
	}

	/**
	 * Brings in a remote edit: a local edit not yet scanned is registered first, a command for a
	 * path that already has one queued is queued behind it to keep order, an incoming version
	 * lower than ours becomes a conflict copy, and otherwise the received content replaces the
	 * file.
	 */
	private void processFileModified(Command data, IMember member) {
		if (data.next == null) {
			return;
		}
		String relativePath = data.arg1;
		String remoteFileSeparator = data.arg2;
		relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
				File.separatorChar);

		FileSyncFile fileInSpace = files.get(relativePath);
		LOG.info("File " + "\"" + relativePath + "\"" + " Modified by "
				+ member);
		File fileInSystem = new File(dirPath
				+ relativePath);

		if (fileInSystem.lastModified() != fileInSpace.getLastModified()) {
			LOG.info("synchronzing: ");
			synchronizeFile(fileInSystem, relativePath);
		}

		FileInfo info = (FileInfo) data.next;
		if (isFileinQueue(relativePath)) {
			LOG.info("Adding FILE_MODIFIED Command to queue");
			FileCommand cmd = new FileCommand(member, data, relativePath);
			list.add(cmd);
		} else {
			LOG.info("File Our version: " + fileInSpace.getFileVersion()
					+ " Nework version: " + info.getFileVersion());
			// For example our version 3 and an incoming version 2 make a conflict copy, while an
			// incoming 3 or higher overwrites.
			if (info.getFileVersion() < fileInSpace.getFileVersion()) {
				processConflictingFileChanges(member.getContact(), fileInSpace,
						info);
			} else {
				// The entry is taken out of the saved list here and added back below once updated.
				obj.removeFromList(FILES, fileInSpace);
				try {
					if (!fileInSystem.exists()) {
						throw new Exception("File is not present");
					}
					boolean result = info.moveTo(fileInSystem);
					LOG.info("temp file moved to "
							+ fileInSystem.getAbsolutePath() + " : " + result);
					fileInSpace.update(fileInSystem);
					fileInSpace.setLastModifier(member.getContact());
					fileInSpace.incrementVersion();
					fileInSpace.saveData();

				} catch (Exception e) {
					list.add(new FileCommand(member, data, relativePath));
				}
				obj.addToList(FILES, fileInSpace);
				obj.commit();
				fireSharedFolderListener(fileInSpace, FILE_MODIFIED, member
						.getContact());
				notifyModification(FILES, member.getContact());
			}
		}
	}

	/**
	 * Returns the text after the last dot, or an empty string when there is none; "a.tar.gz" gives
	 * "gz" and ".bashrc" gives "bashrc".
	 */
	public static String getExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (-1 == index) {
			return "";
		} else {
			return fileName.substring(index + 1);
		}
	}

	/**
	 * If the name is taken, inserts a counter before the extension starting at 0, so "x(A's
	 * Copy).txt" becomes "x(A's Copy)0.txt", then "x(A's Copy)1.txt", until a free name is found.
	 */
	private File getConflictFileName(File file) {
		File parentFile = file.getParentFile();
		if (file.exists()) {
			String fileName = file.getName();
			String extension = getExtension(fileName);
			if (extension.length() != 0) {
				extension = "." + extension;
			}
			int length = fileName.length() - extension.length();
			String name = fileName.substring(0, length);
			int i = 0;
			while (true) {
				String newFileName = name + (i) + extension;
				file = new File(parentFile, newFileName);
				if (!file.exists()) {
					break;
				}
				i++;
			}
		}
		return file;
	}

	/**
	 * Deletes a tracked file; when it is gone the entry is dropped and a removal alert with the
	 * file name is fired, and if the delete did not take effect the command is queued for retry.
	 */
	private void processFilesRemoved(Command data, IMember member) {
		String remoteFileSeparator = data.arg2;
		String relativePath = data.arg1;
		relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
				File.separatorChar);
		FileSyncFile requiredFile = files.get(relativePath);
		if (requiredFile == null) {
			LOG.info("required file missing : " + relativePath);
			return;
		}
		LOG.info("File " + "\"" + relativePath + "\"" + " Removed by "
				+ member);
		File f = new File(dirPath + relativePath);
		f.delete();
		if (!f.exists()) {
			files.remove(relativePath);
			obj.removeFromList(FILES, requiredFile);
			obj.commit();
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire(
							"com.norbero.collaber.fileSyncSpace.fileRemoved",
							1, f.getName(), this);
			notifyModification(FILES, member.getContact());
			fireSharedFolderListener(requiredFile, FILE_REMOVED, member
					.getContact());
		} else {
			list.add(new FileCommand(member, data, relativePath));
		}
	}

	/**
	 * Places a received file: its immediate parent is tracked without an event, the parent
	 * directories are created, the content is moved in, and the file is tracked with the on-disk
	 * timestamp.
	 */
	private void processFileAdded(Command data, IMember member) {
		if (data.next == null) {
			return;
		}
		FileInfo info = (FileInfo) data.next;

		String remoteFileSeparator = data.arg2;
		LOG.info("File " + "\"" + info.getName() + "\"" + " Added by " + member);

		String relativePath = data.arg1;
		relativePath = relativePath.replace(remoteFileSeparator.charAt(0),
				File.separatorChar);
		// After conversion the path uses local separators, so FS finds the parent; "a/b/c.txt"
		// gives the folder "a/b".
		int index = relativePath.lastIndexOf(FS);
		String folderPath = null;
		if (index != -1) {
			folderPath = relativePath.substring(0, index);
		}
		if (folderPath != null && !folders.containsKey(folderPath)) {
			FileSyncFolder folder = new FileSyncFolder(this, folderPath);
			folders.put(folderPath, folder);
			obj.addToList(FOLDERS, folder);
			obj.commit();
		}

		String tempPath = dirPath + relativePath;
		File fileInSystem = new File(tempPath);
		fileInSystem.getParentFile().mkdirs();
		// if file exists in system
		if (fileInSystem.exists()) {
			list.add(new FileCommand(member, data, relativePath));
		}

		// copy temp file to system
		boolean result = info.moveTo(fileInSystem);
		LOG.info("temp file moved to " + fileInSystem.getAbsolutePath() + " : "
				+ result);
		info.setLastModified(fileInSystem.lastModified());
		FileSyncFile fsf = new FileSyncFile(this, info, remoteFileSeparator);
		files.put(relativePath, fsf);
		obj.addToList(FILES, fsf);
		obj.commit();
		notifyModification(FILES, member.getContact());
	}

	/**
	 * Splits the comma-joined list that getPackedFolders builds, skips paths that leave the root,
	 * and tracks and creates each folder; the saved object is not updated here.
	 */
	@SuppressWarnings("unused")
	private void unPackFolders(String dirNames, String remoteFileSeparator) {
		String[] addedDirs = dirNames.split(",");
		for (String s : addedDirs) {
			s = s.replace(remoteFileSeparator.charAt(0), File.separatorChar);
			if (!isInsideDirectory(s)) {
				continue;
			}
			FileSyncFolder folder = new FileSyncFolder(this, s);
			folders.put(folder.getRelativePath(), folder);
			File f = new File(dirPath + s);
			if (!f.exists())
				f.mkdirs();
		}
	}

	/**
	 * Matches queued commands by path ignoring case.
	 */
	public boolean isFileinQueue(String filePath) {
		for (FileCommand c : list) {
			if (c.path.equalsIgnoreCase(filePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps both versions of a conflicting file: when the sender's ID compares greater than the
	 * last modifier's, the existing file is renamed to a copy named after the last modifier and
	 * the incoming content takes the main path; otherwise the incoming content is stored as a copy
	 * named after the sender and the main file is left as is.
	 */
	private void processConflictingFileChanges(IContact contact,
			FileSyncFile mainFile, FileInfo info) {
		String relativePath = mainFile.getRelativePath();
		File systemFile = new File(dirPath, relativePath);
		int index = systemFile.getName().lastIndexOf(".");
		String fName = null, extension = "";
		if (index != -1) {
			fName = systemFile.getName().substring(0, index);
			extension = getExtension(systemFile.getName());
		} else {
			fName = systemFile.getName();
		}
		// The file must have a last modifier, since its ID is compared here.
		if (contact.getID().compareTo(mainFile.getLastModifier().getID()) > 0) {
			// Modify change file name..
			if (extension.length() != 0) {
				extension = "." + extension;
			}
			// Separators in the contact name become underscores so the name cannot add a directory
			// level; "report.txt" becomes "report(X's Copy).txt".
			String fileName = fName + "("
					+ mainFile.getLastModifier().getName().replace('/', '_').replace('\\', '_')
					+ "'s Copy" + ")" + extension;
			String folderPath = mainFile.getRelativeFolderPath(true);
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			File newFile = getConflictFileName(new File(dirPath, folderPath
					+ fileName));

			// rename main file
			File mainFileObj = new File(dirPath, mainFile.getRelativePath());
			mainFileObj.renameTo(newFile);

			FileSyncFile nf = new FileSyncFile(this, newFile);
			nf.setLastModifier(mainFile.getLastModifier());
			files.put(nf.getRelativePath(), nf);
			obj.addToList(FILES, nf);
			// copy modifed file to main file path
			boolean result = info.moveTo(mainFileObj);
			LOG.info("temp file moved to " + mainFileObj.getAbsolutePath()
					+ " : " + result);
			mainFile.update(mainFileObj);

			mainFile.setLastModifier(contact);
			mainFile.saveData();
			obj.commit();

			fireSharedFolderListener(mainFile, FILE_MODIFIED, contact);
			fireSharedFolderListener(nf, FILE_ADDED, mainFile
					.getLastModifier());
		} else {
			if (extension.length() != 0) {
				extension = "." + extension;
			}
			String fileName = fName + "("
					+ contact.getName().replace('/', '_').replace('\\', '_')
					+ "'s Copy" + ")" + extension;
			String folderPath = mainFile.getRelativeFolderPath(true);
			if (!folderPath.endsWith(File.separator))
				folderPath = folderPath + File.separator;
			File newFile = getConflictFileName(new File(dirPath, folderPath
					+ fileName));

			// copy modifed file to new file path
			boolean result = info.moveTo(newFile);
			LOG.info("temp file moved to " + newFile.getAbsolutePath() + " : "
					+ result);

			FileSyncFile nf = new FileSyncFile(this, newFile);
			nf.setLastModifier(contact);
			files.put(nf.getRelativePath(), nf);
			obj.addToList(FILES, nf);
			obj.commit();
			fireSharedFolderListener(nf, FILE_ADDED, contact);
		}
	}

	/**
	 * Joins relative folder paths with commas and drops the trailing one, for example "a,a/b"; the
	 * order follows map iteration, and with no folders the result is empty.
	 */
	public String getPackedFolders() {
		String foldersString = "";
		if (folders.size() > 0) {
			for (FileSyncFolder s : folders.values()) {
				foldersString = foldersString.concat(s.getRelativePath() + ",");
			}
			foldersString = foldersString.substring(0,
					foldersString.length() - 1);
			return foldersString;
		}
		return foldersString;
	}

	public boolean isTempFolder() {
		return isTempFolder;
	}

	/**
	 * Moves every tracked file into the new root and then removes the old folders left empty. It returns false
	 * if the path is a plain file, cannot be created, or equals the current path, ignoring case.
	 * The new path ends with a separator, as all key handling here expects.
	 */
	public synchronized boolean setDirectoryPath(String path) {
		// The trailing separator keeps this path consistent with the rest of the class, which
		// joins paths by concatenation.
		if (!path.endsWith(FS))
			path += FS;
		File newLocation = new File(path);
		if (newLocation.exists() && !newLocation.isDirectory()) {
			// Given dir is not a directory
			return false;
		}
		// Try to create Direcory
		if (!newLocation.exists()) {
			boolean created = newLocation.mkdirs();
			if (!created) {
				return false;
			}
		}

		// The comparison runs after creation, so a path differing from the current one only in
		// case still returns false.
		if (path.equalsIgnoreCase(this.dirPath)) {
			return false;
		}

		String oldPath = this.dirPath;
		if (oldPath != null) {
			for (FileSyncFile temp : files.values()) {
				File oldFile = new File(dirPath, temp.getRelativePath());
				File newFile = new File(newLocation, temp.getRelativePath());
				// Any file already at the target is deleted first, so the rename cannot fail
				// because the target exists.
				newFile.delete();
				newFile.getParentFile().mkdirs();
				oldFile.renameTo(newFile);
				temp.update(newFile);
				temp.saveData();
			}
			// Reverse order removes children before parents, for example "a/b" before "a";
			// File.delete removes only empty directories, so folders still holding untracked files
			// stay.
			String[] oldFolders = folders.keySet().toArray(new String[0]);
			Arrays.sort(oldFolders, String.CASE_INSENSITIVE_ORDER);
			for (int i = oldFolders.length - 1; i >= 0; i--) {
				new File(oldPath, oldFolders[i]).delete();
			}
			new File(oldPath).delete();
		}

		// Set new path
		dirPath = path;
		isTempFolder = false;

		// Persists the new root together with the maps.
		save(obj, space);
		return true;
	}

	public void copyObjectsFrom(ITool tool) {
	}

	/**
	 * Packs this tool's state; the metadata constructor rebuilds a tool from it.
	 */
	public IToolMetaData getMetaData() {
		return new SharedFolderToolMetaData(this);
	}

	/**
	 * Tells this tool's listeners first, then the workspace, which also receives the contact
	 * behind the change.
	 */
	public void notifyModification(String property, IContact contact) {
		for (Object listener : listeners.getListeners()) {
			((ISharedFolderToolListener) listener).toolModified(this, property);
		}
		space.toolModified(property, this, contact);
	}

	/**
	 * Maps a command code to the matching listener callback; file codes need an IFileSyncFile and
	 * folder codes an IFileSyncFolder, and any other code is ignored.
	 */
	private void fireSharedFolderListener(Object f, int s, IContact contact) {
		for (Object each : listeners.getListeners()) {
			ISharedFolderToolListener listener = (ISharedFolderToolListener) each;
			switch (s) {
			case FILE_ADDED:
				listener.fileAdded((IFileSyncFile) f, contact);
				break;
			case FILE_REMOVED:
				listener.fileDeleted((IFileSyncFile) f, contact);
				break;
			case FILE_MODIFIED:
				listener.fileModified((IFileSyncFile) f, contact);
				break;
			case DIR_ADDED:
				listener.directoryAdded((IFileSyncFolder) f, contact);
				break;
			case DIR_REMOVED:
				listener.directoryDeleted((IFileSyncFolder) f, contact);
				break;
			}
		}
	}

	public void deleteToolData() {
	}

	public String getAlertProviderId() {
		return null;
	}

	public void addSharedFolderToolListener(ISharedFolderToolListener listener) {
		listeners.add(listener);
	}

	public void removeSharedFolderToolListener(
			ISharedFolderToolListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Supplies the file payload when a FILE_ADDED or FILE_MODIFIED command is requested, after
	 * loading items; it returns null when the file is untracked or missing on disk, and for every
	 * other code.
	 */
	@Override
	protected Serializable getCommandData(Command cmd) {
		this.loadItems();
		switch (cmd.command) {
		case FILE_ADDED:
			String fileSeparator = cmd.arg2;
			String relativePath = cmd.arg1;
			relativePath = relativePath.replace(fileSeparator.charAt(0),
					File.separatorChar);
			File systemFile = new File(dirPath, relativePath);
			FileSyncFile file = files.get(relativePath);
			if (file != null && systemFile.exists()) {
				FileInfo info = file.getFileInfo();
				return info;
			}
			break;
		case FILE_MODIFIED:
			fileSeparator = cmd.arg2;
			relativePath = cmd.arg1;
			relativePath = relativePath.replace(fileSeparator.charAt(0),
					File.separatorChar);
			systemFile = new File(dirPath, relativePath);
			file = files.get(relativePath);
			if (file != null && systemFile.exists()) {
				FileInfo info = file.getFileInfo();
				return info;
			}
			break;

		default:
			break;
		}

		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
	}
}
