/*
 * Describes picture tools to the workspace with fixed ID, name, version, description and author
 * strings, and creates PictureTool instances through the matching constructor. createTool with
 * metadata rebuilds a tool from a snapshot, createTool with a name and description makes a new
 * tool with its permissions, and loadTool makes one whose pictures are read from storage later.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

public class PictureToolManager extends PlatformObject implements IToolManager {
	private static final String templateId = "PictureTool"; //$NON-NLS-1$
	private static final String defaultName = Messages.getString("PictureToolManager.Picture"); //$NON-NLS-1$
	/**
	 * Fixed version string reported by getVersion; PictureTool.getVersion returns a separate
	 * number.
	 */
	private static final String version = "0.0.1"; //$NON-NLS-1$
	private static final String desc = Messages.getString("PictureToolManager.description"); //$NON-NLS-1$
	private static final String author = "Northwind Labs"; //$NON-NLS-1$

	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
		return new PictureTool(irmd, space, this);
	}

	@Override
	public ICollaberTool createTool(String name, String desc,
			ICollaberWorkSpace space) {
		return new PictureTool(name, desc, space, this);
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public String getToolClass() {
		return PictureTool.class.getName();
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new PictureTool(space, this);
	}

	/**
	 * The tool must be a PictureTool, or the cast throws ClassCastException; removal is handed to
	 * the tool along with the member who removed it.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		PictureTool pictureTool = (PictureTool) tool;
		pictureTool.removeTool(removedBy);
	}

	@Override
	public String toString() {
		return defaultName;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

}
