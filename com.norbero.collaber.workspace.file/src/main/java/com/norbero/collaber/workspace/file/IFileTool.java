/*
 * Declares the tool that owns a tree of IFile entries under one root folder. It names the
 * permissions that decide who may add, edit or delete files, and the alert and property names used
 * to report changes. Listeners registered here receive the add, delete and modify callbacks.
 */
package com.norbero.collaber.workspace.file;

import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

public interface IFileTool extends ITagableObject, ITool, ISpaceObject {
	public static final String TEMPLATE = "FileTool";

	public static final String PERMISSION_ADD_FILE = "PERMISSION_ADD_FILE";

	public static final String PERMISSION_DELETE_OWN_FILE = "PERMISSION_DELETE_OWN_FILE";

	public static final String PERMISSION_DELETE_ANY_FILE = "PERMISSION_DELETE_ANY_FILE";

	/**
	 * CollaberFile allows edits when the member holds this permission, or when the member owns the
	 * file and holds PERMISSION_EDIT_OWN_FILE.
	 */
	public static final String PERMISSION_EDIT_ANY_FILE = "PERMISSION_EDIT_ANY_FILE";

	public static final String PERMISSION_EDIT_OWN_FILE = "PERMISSION_EDIT_OWN_FILE";

	public static final String ALERT_FILETOOLFILEADDED = "com.norbero.collaber.workSpace.fileTool.newFileAdded";
	public static final String ALERT_FILETOOLFILEREMOVED = "com.norbero.collaber.workSpace.fileTool.fileRemoved";

	public static final String PROPERTY_FILES = "files";
	public static final String PROPERTY_FOLDERS = "folders";

	public IFile[] getFiles();

	public void addFileToolListener(IFileToolListener listener);

	public void removeFileToolListener(IFileToolListener listener);

	public int getFilesCount();

	public IPermission getPermission(String permissionName);

	// Folder related methods
	public IFile getRoot();

	/**
	 * Takes a full path as built by CollaberFile.getPath, for example "/docs/a.txt", not a name
	 * relative to some folder.
	 */
	public IFile getFile(String path);

	/**
	 * CollaberFile calls this for plain files only; it copies folders itself by creating a folder
	 * and copying each child into it.
	 */
	public IFile copyFile(IFile source, IFile target);
	// end
}
