/*
 * Records one file in a shared folder tool's directory: its name, size, modification time, path
 * relative to the directory, a version counter and the last modifying contact. It is built from a
 * local File, from a received FileInfo, or empty and then filled by load. save and saveData
 * persist it, and getFileInfo packs it for transfer. getAbsolutePath rejoins the directory and the
 * relative path by plain concatenation.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.sharedfolder.IFileSyncFile;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;
import com.norbero.collaber.workspace.sharedfolder.internal.migrator.Migrator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FileSyncFile implements IDataObject, IFileSyncFile {

	private String name;
	private long size;
	private long lastModified;

	private ISavedObject obj;

	private int fileVersion;
	private IContact lastModifier;

	private SharedFolderTool tool;

	private String relativePath;

	private static final String NAME = "name";
	private static final String SIZE = "size";
	private static final String LAST_MODIFIED = "lastModified";
	private static final String RELATIVE_PATH = "relativePath";
	private static final String FILE_VERSION = "fileVersion";
	private static final String LAST_MODIFIER_ID = "lastModifier";

	private static final Logger LOG = Logger.getLogger(FileSyncFile.class);

	public FileSyncFile(SharedFolderTool tool, File f) {
		this.tool = tool;
		// Assumes f lies under the tool's directory. With directory /home/u/share and file
		// /home/u/share/docs/a.txt, the relative path is /docs/a.txt and keeps its leading
		// separator.
		this.relativePath = f.getAbsolutePath().substring(
				tool.getDirectoryPath().length());
		this.name = f.getName();
		this.size = f.length();
		this.lastModified = f.lastModified();
		// A locally found file starts at version 0, with the local identity contact as its
		// modifier.
		this.fileVersion = 0;
		this.lastModifier = tool.getSpace().getIdentityContact();
	}

	public FileSyncFile(SharedFolderTool tool, FileInfo info,
			String remoteFileSeparator) {
		this.tool = tool;
		this.name = info.getName();
		this.size = info.getSize();
		this.lastModified = info.getLastModified();
		// Only the first character of remoteFileSeparator is replaced, so \docs\a.txt from a
		// backslash system becomes /docs/a.txt on a slash system before the containment check.
		this.relativePath = requireInsideDirectory(tool, info
				.getRelativePath().replace(remoteFileSeparator.charAt(0),
						File.separatorChar));
		this.fileVersion = info.getFileVersion();
		this.lastModifier = tool.getSpace().getIdentity()
				.getContact(info.getLastModifier());
	}

	/**
	 * Leaves the fields for load to fill; load needs the tool to resolve the modifier's contact.
	 */
	public FileSyncFile(SharedFolderTool space) {
		this.tool = space;
	}

	private static String requireInsideDirectory(SharedFolderTool tool,
			String relativePath) {
		String directory = tool.getDirectoryPath();
		try {
			// Both paths are canonicalized, which resolves .. segments and symbolic links. The
			// base gets a trailing separator so that a directory /share does not accept /share2/x.
			String base = new File(directory).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(directory + relativePath)
					.getCanonicalPath();
			// Example: /../etc/x under /home/u/share resolves to /etc/x and is rejected. An empty
			// relative path resolves to the directory itself, which lacks the trailing separator,
			// so it is rejected too.
			if (!target.startsWith(base)) {
				throw new IllegalArgumentException(
						"Path is outside the shared directory: " + relativePath);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid path: " + relativePath,
					e);
		}
		// Returns the path as given, not canonicalized, so stored paths keep their original form.
		return relativePath;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(NAME, (short) 18, null, 1);
		os.add(SIZE, (short) 0, null, 1);
		os.add(LAST_MODIFIED, (short) 0, null, 0);
		os.add(RELATIVE_PATH, (short) 18, null, 1);
		os.add(LAST_MODIFIER_ID, (short) 4, null, 1, new int[] { 50 });
		os.add(FILE_VERSION, (short) 10, null, 1);

	}

	@Override
	public IDataObject createChild(String t) {
		return null;
	}

	@Override
	public IDataObject createChild(String collection, String uniqueId) {
		return null;
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public void load(ISavedObject obj) {
		this.name = obj.getString(NAME);
		this.size = obj.getLong(SIZE);
		this.lastModified = obj.getLong(LAST_MODIFIED);
		this.relativePath = obj.getString(RELATIVE_PATH);
		this.fileVersion = obj.getInt(FILE_VERSION);
		this.lastModifier = tool.getSpace().getIdentity()
				.getContact(obj.getString(LAST_MODIFIER_ID));
		this.obj = obj;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(NAME, this.name);
		obj.setLong(SIZE, this.size);
		obj.setLong(LAST_MODIFIED, this.lastModified);
		obj.setString(RELATIVE_PATH, this.relativePath);
		obj.setInt(FILE_VERSION, this.fileVersion);
		// The modifier is stored by contact id, so lastModifier must be set.
		obj.setString(LAST_MODIFIER_ID, this.lastModifier.getID());
		// Commits before remembering obj, which saveData reuses, so saveData needs an earlier load
		// or save.
		obj.commit();
		this.obj = obj;
	}

	@Override
	public String getAbsolutePath() {
		return tool.getDirectoryPath() + relativePath;
	}

	@Override
	public long getLastModified() {
		return this.lastModified;
	}

	@Override
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public long getSize() {
		return this.size;
	}

	@Override
	public void setSize(long nlen) {
		this.size = nlen;
	}

	public FileInfo getFileInfo() {
		// Each call builds a new FileInfo, which copies the file's current content to a temp file.
		return new FileInfo(this);
	}

	/**
	 * @return the fileVersion
	 */
	public int getFileVersion() {
		return fileVersion;
	}

	public void update(File f) {
		// Refreshes size and time from disk but leaves the version unchanged; incrementVersion
		// bumps it separately.
		this.size = f.length();
		this.lastModified = f.lastModified();
		LOG.info("File Updated, Size:" + this.size + " Version:"
				+ this.fileVersion);
	}

	/**
	 * increments the fileVersion
	 */
	public void incrementVersion() {
		this.fileVersion++;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public IContact getLastModifier() {
		return this.lastModifier;
	}

	@Override
	public String getRelativePath() {
		return this.relativePath;
	}

	@Override
	public void saveData() {
		this.save(this.obj, this.tool);
	}

	/**
	 * To get relative path of file excluding its file name
	 */
	public String getRelativeFolderPath(boolean addSeparator) {
		String path = this.relativePath;
		// With /docs/a.txt, true returns /docs and false returns /docs/; a path without a
		// separator gives an empty string.
		int index = path.lastIndexOf(File.separatorChar);
		if (index != -1) {
			return path.substring(0, index + (addSeparator ? 0 : 1));
		}
		return "";
	}

	@Override
	public void setLastModifier(IContact lastModifier) {
		this.lastModifier = lastModifier;
	}

	@Override
	public ISharedFolderTool getTool() {
		return this.tool;
	}

}
