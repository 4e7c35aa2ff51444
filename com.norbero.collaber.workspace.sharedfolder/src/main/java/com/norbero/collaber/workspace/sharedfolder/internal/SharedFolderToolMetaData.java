/*
 * Snapshot of a shared folder tool for transfer: one FileInfo per file, each staging that file's
 * content in a temp copy, plus the folders' relative paths and the local file separator.
 */
package com.norbero.collaber.workspace.sharedfolder.internal;

import com.norbero.collaber.ext.ISpaceMetaData;
import com.norbero.collaber.ext.MemberMetaData;
import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

/**
 * File Synchronization Tool MetaData
 * 
 */
public class SharedFolderToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;
	public ISpaceMetaData next;
	public ArrayList<FileInfo> filesInfo;
	public ArrayList<String> packedFolders = new ArrayList<String>();
	public String fs;

	public SharedFolderToolMetaData(SharedFolderTool tool) {
		super(tool);
		FileSyncFile[] files = tool.getFiles();
		filesInfo = new ArrayList<FileInfo>();
		for (FileSyncFile file : files) {
			filesInfo.add(file.getFileInfo());
		}

		this.packedFolders.addAll(tool.getFoldersRelativePaths());
		// Recorded so that paths written with this separator can be converted on another system.
		this.fs = System.getProperty("file.separator");
	}

	public ArrayList<MemberMetaData> getSpaceMemberMetaData() {
		// next must be set before this call.
		return next.getSpaceMemberMetaData();
	}

}
