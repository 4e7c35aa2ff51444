package com.norbero.collaber.workspace.taskmanager;

import com.norbero.collaber.core.IContact;

/**
 * Allows registering a listener as notification for changes in a CollaberTask
 */
public interface ITaskToolListener {

	/**
	 * Task is added to the list
	 * 
	 * @param task
	 * @param addedBy
	 */
	void taskAdded(ITask task, IContact addedBy);

	/**
	 * Task is removed from the list
	 * 
	 * @param task
	 * @param deletedBy
	 */
	void taskDeleted(ITask task, IContact deletedBy);

	/**
	 * Task is modified
	 * 
	 * @param task
	 * @param property
	 * @param u
	 */
	void taskModified(ITask task, String property, IContact u);

	/**
	 * Tool is modified
	 * 
	 * @param tool
	 * @param property
	 */
	void toolModified(ITaskTool tool, String property);
}
