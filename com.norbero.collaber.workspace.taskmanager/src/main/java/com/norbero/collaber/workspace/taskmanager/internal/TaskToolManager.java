/*
 * Factory and descriptor for task tools: the two createTool overloads build a fresh TaskTool from
 * a name and description or from saved metadata, loadTool rebuilds one from the workspace alone,
 * and each passes this manager in.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

public class TaskToolManager implements IToolManager {

	/**
	 * Same value as ITaskTool.TEMPLATE and returned by getID.
	 */
	private static final String templateId = "TaskTool";
	/**
	 * Localized text is looked up once, when the class is initialized.
	 */
	private static final String defaultName = Messages
			.getString("TaskToolManager.Task"); //$NON-NLS-1$

	private static final String version = "0.0.1"; //$NON-NLS-1$
	private static final String desc = Messages
			.getString("TaskToolManager.Description"); //$NON-NLS-1$
	private static final String author = "Example Software Ltd"; //$NON-NLS-1$

	@Override
	public ICollaberTool createTool(String name, String desc,
			ICollaberWorkSpace workSpace) {
		return new TaskTool(name, desc, workSpace,this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData iToolMetaData,
			ICollaberWorkSpace workSpace) {
		return new TaskTool(iToolMetaData, workSpace, this);
	}

	@Override
	public String getToolClass() {
		return TaskTool.class.getName();
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace workSpace) {
		return new TaskTool(workSpace, this);
	}

	/**
	 * Removal is delegated to the tool itself; any ITool that is not a TaskTool makes the cast
	 * throw ClassCastException, and synchronized lets only one removal run through this manager at
	 * a time.
	 */
	@Override
	public synchronized void removeTool(ITool tool, IMember removedBy) {
		((TaskTool) tool).removeTool(removedBy);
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
	public String getID() {
		return templateId;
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
	public boolean isSingleton() {
		return false;
	}
}
