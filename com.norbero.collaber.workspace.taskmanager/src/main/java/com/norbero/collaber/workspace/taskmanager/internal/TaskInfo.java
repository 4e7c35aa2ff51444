/*
 * Per-task entry of the tool's saved metadata, filled from the live task in the constructor; the
 * field copying matches TaskDataArchive, with an extra toolId that the constructor leaves null.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.util.Date;

public class TaskInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	String toolId;

	String taskId;

	String name;

	String description;

	String parentTaskId;

	IAttachment[] attachments;

	String predecessors;

	Date startDate;

	Date actualStartDate;

	String assignTo;

	int duration;

	int priority;

	int status;

	int taskOrder;

	public TaskInfo(CollaberTask task) {
		super(task);
		this.taskId = task.getID();
		this.name = task.getName();
		this.description = task.getDescription();
		// A task without a parent records null here.
		if (task.getParentTask() != null) {
			this.parentTaskId = task.getParentTask().getID();
		} else {
			this.parentTaskId = null;
		}
		this.attachments = task.getAttachments();
		// Predecessor IDs are joined with a trailing comma each, e.g. IDs x and y give "x,y,";
		// with no predecessors the result has no characters.
		StringBuffer buff = new StringBuffer();
		for (ITask predecessor : task.getPredecessors()) {
			buff.append(predecessor.getID());
			buff.append(",");
		}
		this.predecessors = buff.toString();
		this.startDate = task.getStartDate();
		this.actualStartDate = task.getActualStartDate();
		// null marks an unassigned task.
		if (task.getAssignedTo() == null) {
			this.assignTo = null;
		} else {
			this.assignTo = task.getAssignedTo().getID();
		}
		this.duration = task.getDuration();
		this.priority = task.getPriority();
		this.status = task.getStatus();
		this.taskOrder = task.getTaskOrder();
	}
}
