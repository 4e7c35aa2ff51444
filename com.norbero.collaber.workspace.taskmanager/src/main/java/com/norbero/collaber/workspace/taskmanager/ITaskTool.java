package com.norbero.collaber.workspace.taskmanager;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ICollaberTool;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Represents all the tasks as a tree
 * 
 */
public interface ITaskTool extends ICollaberTool, ITagableObject {

	/**
	 * Unique ID for this tool
	 */
	public static final String TEMPLATE = "TaskTool";

	/**
	 * Identifier to add tasks
	 */
	public static final String PERMISSION_ADD_TASK = "PERMISSION_ADD_TASK";

	/**
	 * Identifier to delete the tasks owned by the member
	 */
	public static final String PERMISSION_DELETE_OWN_TASK = "PERMISSION_DELETE_OWN_TASK";

	/**
	 * Identifier to delete the tasks who's not owned by the member
	 */
	public static final String PERMISSION_DELETE_ANY_TASK = "PERMISSION_DELETE_ANY_TASK";

	/**
	 * Identifier to edit the tasks owned by the member
	 */
	public static final String PERMISSION_EDIT_OWN_TASK = "PERMISSION_EDIT_OWN_TASK";

	/**
	 * Identifier to edit the tasks who's not owned by the member
	 */
	public static final String PERMISSION_EDIT_ANY_TASK = "PERMISSION_EDIT_ANY_TASK";
	/**
	 * Identifier to edit the task status which is assigned to the member
	 */
	public static final String PERMISSION_EDIT_ASSIGNED_TASK_STATUS = "PERMISSION_EDIT_ASSIGNED_TASK_STATUS";

	/**
	 * Identifier to edit the task which is assigned to the member
	 */
	public static final String PERMISSION_EDIT_ASSIGNED_TASK = "PERMISSION_EDIT_ASSIGNED_TASK";

	/**
	 * Alert keys raised when a task is added to or removed from the tool.
	 */
	String ALERT_TASKTOOLTASKADDED = "com.norbero.collaber.workSpace.taskTool.newTaskAdded";

	String ALERT_TASKTOOLTASKREMOVED = "com.norbero.collaber.workSpace.taskTool.taskRemoved";

	/**
	 * Property name passed to toolModified when the tool's task set changes.
	 */
	public static final java.lang.String PROPERTY_TASKS = "tasks";

	/**
	 * If the Task Change Listener needed
	 * 
	 * @param l
	 */
	void addTaskToolListener(ITaskToolListener l);

	/**
	 * Removes a listener added by addTaskToolListener.
	 */
	void removeTaskToolListener(ITaskToolListener l);

	/**
	 * Returns single task which all other tasks are under
	 * 
	 * @return
	 */
	ITask getRootTask();

	/**
	 * Returns the task associated with this id
	 * 
	 * @param id
	 * @return
	 */
	ITask getTask(String id);

	/**
	 * Creates a new task, with a given parent, name, description, info and dep
	 * 
	 * @param parent
	 * @param name
	 *            name of the task
	 * @param description
	 * @return
	 */
	ITask createTask(ITask parent, String name, String description,
			IMember assignTo, Date startDate, int duration, int priority,
			int status, ITask[] predecessors, File[] attachments)
			throws InsufficientPermissionException;

	/**
	 * Checks the given task is in the given predecessor tasklist
	 * 
	 * @param task
	 * @param predTask
	 * @param checkParents
	 * @param checkChildren
	 * @return
	 */
	boolean isInPrecedorList(ITask task, ITask predTask, boolean checkParents,
			boolean checkChildren);

	/**
	 * Demote the task, this will make the task as sub task of its current
	 * parent
	 * 
	 * @param task
	 * @return
	 */
	ITask demote(ITask task) throws InsufficientPermissionException;

	/**
	 * Promote the task, this will move the sub tasks above to be in parent
	 * level
	 * 
	 * @param task
	 * @return
	 */
	ITask promote(ITask task) throws InsufficientPermissionException;

	/**
	 * Moves the task to upper level
	 * 
	 * @param task
	 * @return
	 */
	boolean moveUp(ITask task) throws InsufficientPermissionException;

	/**
	 * Moves the task to lower level
	 * 
	 * @param task
	 * @return
	 */
	boolean moveDown(ITask task) throws InsufficientPermissionException;

	/**
	 * Whether task and its details can modified or not
	 * 
	 * @param task
	 * @return
	 */
	boolean canModify(ITask task);

	/**
	 * Returns can demote the task or not
	 * 
	 * @param task
	 * @return
	 */
	boolean canDemote(ITask task);

	/**
	 * Returns can promote the task or not
	 * 
	 * @param task
	 * @return
	 */
	boolean canPromote(ITask task);

	/**
	 * Returns can move the task up or not
	 * 
	 * @param task
	 * @return
	 */
	boolean canMoveUp(ITask task);

	/**
	 * Returns can move the task down or not
	 * 
	 * @param task
	 * @return
	 */
	boolean canMoveDown(ITask task);

	/**
	 * Delete the corresponding task in this tool
	 * 
	 * @param task
	 */
	void deleteTask(ITask task);

	/**
	 * Reads tasks from a file and puts them under parentTask at the given position; replace and
	 * includeSubTasks choose whether existing tasks are replaced and whether sub tasks are read
	 * too.
	 */
	void importTasks(String filePath, ITask parentTask, int position,
			boolean replace, boolean includeSubTasks)
			throws IOException;

	/**
	 * Copies the task under destTask and returns the new copy.
	 */
	ITask copyTask(ITask task, ITask destTask);

	/**
	 * Returns every task in the tool, not just the root's direct children.
	 */
	ITask[] getAllTasks();

}
