package com.norbero.collaber.workspace.taskmanager;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ITagableObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Represents a Task in the Project
 * 
 */
public interface ITask extends IReadable, ITagableObject, IHideableObject {

	/**
	 * Status values are not contiguous: completed is 100, not 2, so code must compare against
	 * these constants rather than assume a range of 0 to 2.
	 */
	int STATUS_NOT_STARTED = 0;
	int STATUS_IN_PROGRESS = 1;
	int STATUS_COMPLETED = 100;

	/**
	 * Priorities run from 0 (low) to 3 (critical) in rising order of urgency.
	 */
	int PRIORITY_LOW = 0;
	int PRIORITY_NORMAL = 1;
	int PRIORITY_IMPARTENT = 2;
	int PRIORITY_CRITICAL = 3;

	/**
	 * Property name passed to listeners when the task's content changes.
	 */
	public String PROPERTY_CONTENT = "content";

	String getName();

	/**
	 * Sets the name of the task
	 * 
	 * @param name
	 */
	void setName(String name) throws InsufficientPermissionException;

	IContact getAssignedTo();

	/**
	 * Assigns the task to a member, any previous assigned member will be
	 * overridden
	 * 
	 * @param assignTo
	 */
	void assignTo(IMember assignTo) throws InsufficientPermissionException;

	int getStatus();

	/**
	 * Sets the running status of the task
	 * 
	 * @param status
	 * @see #STATUS_NOT_STARTED
	 * @see #STATUS_IN_PROGRESS
	 * @see #STATUS_COMPLETED
	 */
	void setStatus(int status) throws InsufficientPermissionException;

	int getPriority();

	/**
	 * Sets the priority of the task. one of
	 * 
	 * @param priority
	 * @see #PRIORITY_LOW
	 * @see #PRIORITY_NORMAL
	 * @see #PRIORITY_IMPARTENT
	 * @see #PRIORITY_CRITICAL
	 */
	void setPriority(int priority) throws InsufficientPermissionException;

	Date getStartDate();

	/**
	 * Sets the expected task start date
	 * 
	 * @param startDate
	 */
	void setStartDate(Date startDate) throws InsufficientPermissionException;

	/**
	 * Duration is a whole number of days; the start date plus this gives the expected finish.
	 */
	int getDuration();

	/**
	 * sets the expected duration of the task to finish in days
	 */
	void setDuration(int duration) throws InsufficientPermissionException;

	Date getActualStartDate();

	/**
	 * Sets hte actual date from where this task has been started
	 * 
	 * @param actualStartDate
	 */
	void setActualStartDate(Date actualStartDate)
			throws InsufficientPermissionException;

	Date getActualFinishedDate();

	/**
	 * Sets the actual finish date of this task
	 * 
	 * @param actualFinishedDate
	 */
	void setActualFinishedDate(Date actualFinishedDate)
			throws InsufficientPermissionException;

	/**
	 * Predecessors are tasks that should be resolved before this one starts.
	 */
	ITask[] getPredecessors();

	/**
	 * Sets the Task list on which this task dependent. These tasks should be
	 * resolved before starting this task.
	 * 
	 * @param predecessors
	 */
	void setPredecessors(ITask[] predecessors)
			throws InsufficientPermissionException;

	/**
	 * Returns the attachment created for the given file.
	 */
	IAttachment addAttachments(File file)
			throws InsufficientPermissionException;

	IAttachment[] getAttachments();

	void removeAttachment(IAttachment file)
			throws InsufficientPermissionException;

	ITask getParentTask();

	/**
	 * The creator of this task
	 * 
	 * @return
	 */
	IContact getCreator();

	/**
	 * Returns the sub tasks of this task
	 * 
	 * @return
	 */
	ITask[] getSubTasks();

	void setDescription(String description)
			throws InsufficientPermissionException;

	String getDescription();

	ITaskTool getTool();

	/**
	 * Identifier used by the tool's getTask lookup and written into stored metadata.
	 */
	String getID();

	void removeSubTask(ITask task) throws InsufficientPermissionException;

	/**
	 * Get the total number of tasks under this task
	 * 
	 * @return
	 */
	int getSubTasksCount();

	/**
	 * Writes this task to the given path; import reads such files back through the tool.
	 */
	void saveToFile(String filePath) throws IOException;

	void save();

}
