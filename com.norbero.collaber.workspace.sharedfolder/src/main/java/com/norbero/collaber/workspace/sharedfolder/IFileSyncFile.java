/*
 * Exposes one synchronized file's metadata, namely its paths, size, modification time and last
 * modifier, with setters, persistence through saveData, and its owning tool.
 */
package com.norbero.collaber.workspace.sharedfolder;

import com.norbero.collaber.core.IContact;

public interface IFileSyncFile {

	public String getAbsolutePath();

	public String getName();

	public long getSize();

	public void setSize(long nlen);

	public void setLastModified(long lastModified);

	public long getLastModified();

	public IContact getLastModifier();
	
	public String getRelativePath();

	public void setLastModifier(IContact lastModifier);

	public void saveData();

	public ISharedFolderTool getTool();
}
