/*
 * Tests a file against three persisted limits and returns true when any one is hit: an extension
 * in the list, a folder nested deeper than the depth limit, or a size above the size limit. A zero
 * limit turns off the depth or size check. load reads the settings and save writes them back.
 * saveChanges repeats save on the object last loaded or saved, so one of those must run first.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.FileUtils;
import com.norbero.collaber.workspace.sharedfolder.IDefaultFilter;
import com.norbero.collaber.workspace.sharedfolder.ISynchronizationFilter;
import com.norbero.collaber.workspace.sharedfolder.internal.migrator.Migrator;

import java.io.File;
import java.util.ArrayList;

/**
 * Default filter for Shared Folder Tool
 */
public class DefaultFilter implements ISynchronizationFilter, IDataObject,
		IDefaultFilter {
	private static final String FOLDER_DEPTH = "folderDepth";
	private static final String SIZE_LIMIT = "sizelimit";
	private static final String SIZE_TYPE = "sizetype";
	private static final String FILTERED_EXTENSION = "extensions";
	/**
	 * Zero disables the depth check; size_limit below, in bytes, works the same way for the size
	 * check.
	 */
	public int depth = 0;
	public long size_limit = 0;

	/**
	 * Extensions are stored without the dot and compared case-insensitively; duplicates are
	 * allowed, and entries must not contain commas to survive save and load.
	 */
	public ArrayList<String> extensionsList = new ArrayList<String>();

	private ISavedObject obj;
	private SharedFolderTool tool;

	public DefaultFilter(SharedFolderTool tool) {
		this.tool = tool;
	}

	public boolean doFilter(File file, String rootDirectory) {
		String temp;
		// This check runs first and needs no disk access; a name without a dot yields an empty
		// extension, which matches only an empty list entry.
		String ext = getExtension(file.getName());
		for (String string : extensionsList) {
			if (string.equalsIgnoreCase(ext))
				return true;
		}

		int folderDepth = 0;

		long len;
		if (this.depth != 0) {
			if (!file.isDirectory()) {
				// Assumes the absolute path starts with rootDirectory. Example: root /r and file
				// /r/a/b/c.txt leave /a/b/ once the root and the name are cut, which is 3
				// separators, so a depth limit of 2 matches.
				temp = file.getAbsolutePath().substring(rootDirectory.length());
				temp = temp.substring(0,
						temp.length() - file.getName().length());
				folderDepth = getFolderDepth(temp);
			} else {
				// A directory keeps its own name, so /r/a/b counts 2.
				temp = file.getAbsolutePath().substring(rootDirectory.length());
				FileUtils.initFolderSize();
				folderDepth = getFolderDepth(temp);
			}
			if (folderDepth > depth) {
				return true;
			}
		}

		if (this.size_limit != 0) {
			len = folderSize(file);
			if (len > this.size_limit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the size of a file, or the total size of the files inside a
	 * directory.
	 */
	public long folderSize(File f) {
		long size = 0;
		if (!f.isDirectory()) {
			return f.length();
		} else if (f.isDirectory()) {
			// list returns null on an I/O error, which counts as zero bytes.
			String[] names = f.list();
			if (names == null) {
				return size;
			}
			for (String string : names) {
				size += folderSize(new File(f, string));
			}
			return size;
		}
		return size;

	}

	/**
	 * returns the extension of the file
	 * 
	 * @param fname
	 *            name of the file
	 * @return extension of the fine
	 */
	public String getExtension(String fname) {
		// Only the last dot counts: archive.tar.gz gives gz, .bashrc gives bashrc, and README
		// gives an empty string.
		int index = fname.lastIndexOf('.');
		if (-1 == index) {
			return "";
		}
		return fname.substring(index + 1);
	}

	/**
	 * this function just returns that as to how much deep the folder is inside
	 * (no. of '\' or '/' separators encountered)
	 * 
	 * @param temp
	 * @return folder depth
	 */
	private int getFolderDepth(String temp) {
		char[] array = temp.toCharArray();
		int dot = 0;
		for (int i = 0; i < array.length; i++) {
			// Both separator styles count, so either path convention gives the same depth.
			if (array[i] == '\\' || array[i] == '/') {
				dot++;
			}
		}
		return dot;
	}

	@Override
	public void create(IDataStructure os) {
		os.add(FOLDER_DEPTH, (short) 10, null, 1);
		os.add(SIZE_LIMIT, (short) 0, null, 0);
		os.add(FILTERED_EXTENSION, (short) 18, null, 0);
	}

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
	public long getSizeLimit() {
		return this.size_limit;
	}

	@Override
	public void setSizeLimit(long size) {
		this.size_limit = size;

	}

	@Override
	public String[] getFilteredFileExtensions() {
		return this.extensionsList.toArray(new String[0]);
	}

	@Override
	public void setFolderDepth(int depth) {
		this.depth = depth;
	}

	@Override
	public void addFileExtension(String extension) {
		this.extensionsList.add(extension);

	}

	@Override
	public void removeFileExtension(String extension) {
		// Removes only the first entry equal to the argument, and the comparison is
		// case-sensitive.
		this.extensionsList.remove(extension);
	}

	@Override
	public void load(ISavedObject obj) {
		this.depth = obj.getInt(FOLDER_DEPTH);
		this.size_limit = obj.getLong(SIZE_LIMIT);
		this.extensionsList.clear();
		String string = obj.getString(FILTERED_EXTENSION);
		if (string != null) {
			for (String extension : string.split(",")) {
				// Skips the empty piece after the trailing comma that save writes, so txt,log,
				// loads as txt and log.
				if (!extension.equals("")) {
					extensionsList.add(extension);
				}
			}
		}
		this.obj = obj;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setInt(FOLDER_DEPTH, depth);
		obj.setLong(SIZE_LIMIT, size_limit);
		StringBuffer buff = new StringBuffer();
		for (String extension : extensionsList) {
			buff.append(extension);
			buff.append(",");
		}
		// An empty list stores an empty string.
		obj.setString(FILTERED_EXTENSION, buff.toString());

		this.obj = obj;
		this.obj.commit();
	}

	@Override
	public void saveChanges() {
		save(this.obj, this.tool);
	}

	@Override
	public int getFolderDepth() {
		return depth;
	}

}
