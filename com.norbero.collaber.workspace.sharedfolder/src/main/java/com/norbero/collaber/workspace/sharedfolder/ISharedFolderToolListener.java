/*
 * Callbacks for file and directory additions, deletions and modifications, each given the
 * responsible contact, plus a notice that a named tool property changed.
 */
package com.norbero.collaber.workspace.sharedfolder;

import com.norbero.collaber.core.IContact;

public interface ISharedFolderToolListener {

	public void fileAdded(IFileSyncFile file, IContact addedBy);

	public void fileDeleted(IFileSyncFile file, IContact deltedBy);

	public void fileModified(IFileSyncFile file, IContact modifiedBy);

	public void directoryAdded(IFileSyncFolder folder, IContact addedBy);

	public void directoryDeleted(IFileSyncFolder folder, IContact deletedBy);

	public void toolModified(ISharedFolderTool tool, String property);
}
