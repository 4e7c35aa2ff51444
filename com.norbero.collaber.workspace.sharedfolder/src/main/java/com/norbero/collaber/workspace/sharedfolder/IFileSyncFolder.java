/*
 * Exposes a synchronized folder's relative path and its owning tool.
 */
package com.norbero.collaber.workspace.sharedfolder;

public interface IFileSyncFolder {

	public ISharedFolderTool getTool();

	public String getRelativePath();

}
