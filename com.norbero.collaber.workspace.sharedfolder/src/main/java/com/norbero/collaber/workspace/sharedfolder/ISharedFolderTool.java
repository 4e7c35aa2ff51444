/*
 * Declares the shared folder tool's contract: binding a local directory, starting, stopping and
 * running synchronization, listing files, managing synchronization filters and listeners, and
 * per-id permissions. It combines ITool and ISpaceObject and defines property names, alert
 * identifiers and the template id as string constants.
 */
package com.norbero.collaber.workspace.sharedfolder;

import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.workspace.ITool;

public interface ISharedFolderTool extends ITool, ISpaceObject {

	public static final String PROPERTY_ISSYNC = "isSync"; 

	/**
	 * Alert identifiers for a file added, removed or modified; all three share one dotted prefix.
	 */
	public static final String ALERT_NEWFILESYNCFILEADDED = "com.norbero.collaber.fileSyncSpace.newFileAdded";
	public static final String ALERT_FILESYNCFILEREMOVED = "com.norbero.collaber.fileSyncSpace.fileRemoved";
	public static final String ALERT_FILESYNCFILEMODIFIED = "com.norbero.collaber.fileSyncSpace.fileModified";

	public static final String PROPERTY_FILES = "files";

	public static final String TEMPLATE = "SharedFolderTool";

	void synchronize();

	void attach(String dirPath);

	Object[] getFiles();

	void startSynchronizing();

	void stopSynchronizing();

	boolean isRunning();

	void addFilter(ISynchronizationFilter filter);

	void removeFilter(ISynchronizationFilter filter);

	IPermission getPermission(String id);

	boolean isTempFolder();

	String getDirectoryPath();

	boolean setDirectoryPath(String path);

	IDefaultFilter getDefaultFilter();

	void addSharedFolderToolListener(ISharedFolderToolListener listener);

	void removeSharedFolderToolListener(ISharedFolderToolListener listener);

}
