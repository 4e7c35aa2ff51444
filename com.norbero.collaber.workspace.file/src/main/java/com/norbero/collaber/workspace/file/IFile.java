/*
 * Declares one entry in a file tool's tree, which is either a file with stored content or a folder
 * holding further entries. Content, name and revision operations apply to files. The folder
 * methods after the marker comment add, copy, create, list and delete children beneath the entry.
 */
package com.norbero.collaber.workspace.file;

import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IModifiableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ITagableObject;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.runtime.IAdaptable;

public interface IFile extends ITagableObject, IReadable, IAdaptable,
		ICreatedObject, IModifiableObject, IHideableObject {

	public static final String ALERT_FILE_MODIFIED = "com.norbero.collaber.workSpace.fileTool.file.fileModified";

	/**
	 * Property name reported when the stored content changes, as opposed to PROPERTY_INFO, which
	 * CollaberFile reports on a rename.
	 */
	public static final String PROPERTY_CONTENT = "content";

	public static final String PROPERTY_INFO = "info";

	public String getName();

	public IFileTool getTool();

	public long getFileSize();

	public void setName(String title) throws InsufficientPermissionException;

	public InputStream getData();

	public void exportToFile(File f);

	/**
	 * CollaberFile keeps the current content as a revision before switching, and the note
	 * describes the new content.
	 */
	public void setContent(File file, String note)
			throws InsufficientPermissionException;

	public boolean isFolder();

	// folder related methods
	public String getPath();

	public IFile addFile(String path);

	public IFile addFile(File file);

	public IFile copyFile(IFile file);

	public void deleteFile(IFile file);

	/**
	 * The name is relative to this folder; CollaberFile joins it to getPath() with "/" before
	 * asking the tool.
	 */
	public IFile getFile(String name);

	public IFile createFolder(String name);

	public IFile getParentFile();

	public IFile[] getFiles();

	public IFile addFile(File file, String title);

	public int getCount();

	public IFile[] getSubFolders();

	/**
	 * In CollaberFile, folders return null and files return their kept revisions, oldest first.
	 */
	public IFileRevision[] getRevisions();

	public void revertTo(IFileRevision revision, String note)
			throws InsufficientPermissionException;
	// end

}
