/*
 * Declares the default filter's settings: folder depth limit, size limit, filtered extensions, and
 * saving changes.
 */
package com.norbero.collaber.workspace.sharedfolder;

public interface IDefaultFilter {

	void setFolderDepth(int depth);

	void addFileExtension(String ext);

	void removeFileExtension(String ext);

	String[] getFilteredFileExtensions();

	long getSizeLimit();

	void setSizeLimit(long size);

	void saveChanges();

	int getFolderDepth();

}
