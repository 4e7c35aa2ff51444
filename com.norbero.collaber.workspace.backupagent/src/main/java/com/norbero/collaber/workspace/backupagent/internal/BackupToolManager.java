/*
 * Describes and builds backup tools: it reports the template ID, name, author, description and
 * version, and creates BackupTool instances for a workspace. Each build path uses a different
 * BackupTool constructor. loadTool is for a tool whose data comes from storage, the metadata
 * variant rebuilds restore points from a snapshot, and the name variant creates a new tool with
 * its permissions.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.backupagent.IBackupTool;

import org.eclipse.core.runtime.PlatformObject;

public class BackupToolManager extends PlatformObject implements IToolManager {

	private static final String author = Messages.getString("BackupToolManager.author"); //$NON-NLS-1$
	private static final String defaultName = Messages.getString("BackupToolManager.defaultName"); //$NON-NLS-1$
	private static final String description = Messages.getString("BackupToolManager.description"); //$NON-NLS-1$
	/**
	 * The manager ID is the template constant shared through IBackupTool.
	 */
	private static final String templateID = IBackupTool.TEMPLATE;
	private static final String version = "1.0.0.8"; //$NON-NLS-1$

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getID() {
		return templateID;
	}

	@Override
	public String getToolClass() {
		return BackupTool.class.getName();
	}

	/**
	 * For a tool whose data comes from storage; this path does not set up permissions.
	 */
	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace rws) {
		return new BackupTool(rws, this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace rws) {
		return new BackupTool(irmd, rws, this);
	}

	@Override
	public ICollaberTool createTool(String name, String desc, ICollaberWorkSpace rws) {
		return new BackupTool(name, desc, rws, this);
	}

	/**
	 * Delegates to the tool; the cast assumes that only BackupTool instances reach this manager.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((BackupTool)tool).removeTool(removedBy);
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	
}
