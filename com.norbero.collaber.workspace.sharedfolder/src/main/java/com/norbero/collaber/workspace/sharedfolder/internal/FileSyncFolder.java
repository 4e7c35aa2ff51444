/*
 * Persists a shared folder as one saved field, its path relative to the tool's directory. One
 * constructor takes the path directly. The tool-only constructor leaves the path unset for load to
 * fill from a saved object, and save commits it and keeps the object.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.sharedfolder.IFileSyncFolder;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;
import com.norbero.collaber.workspace.sharedfolder.internal.migrator.Migrator;

public class FileSyncFolder implements IFileSyncFolder, IDataObject {

	private static final String RELATIVE_PATH = "Relative_path";
	private String relativePath;
	private ISavedObject obj;
	private SharedFolderTool tool;

	public FileSyncFolder(SharedFolderTool tool, String folder) {
		this.relativePath = folder;
		this.tool = tool;
	}

	public FileSyncFolder(SharedFolderTool sharedFolderTool) {
		this.tool = sharedFolderTool;
	}

	@Override
	public ISharedFolderTool getTool() {
		return this.tool;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(RELATIVE_PATH, (short) 18, null, 1);
	}

	@Override
	public void load(ISavedObject obj) {
		this.obj = obj;
		this.relativePath = obj.getString(RELATIVE_PATH);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(RELATIVE_PATH, this.relativePath);
		obj.commit();
		this.obj = obj;
	}

	/**
	 * Both createChild forms return null, so a folder record has no children.
	 */
	@Override
	public IDataObject createChild(String t) {
		return null;
	}

	@Override
	public IDataObject createChild(String collection, String uniqueId) {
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

	@Override
	public String getRelativePath() {
		return this.relativePath;
	}

}
