/*
 * Snapshot of a task's fields taken once in the constructor, with the parent, predecessors and
 * assignee reduced to their IDs so the record serializes without holding those objects.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.util.Date;

public class TaskDataArchive extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	String name;

	String description;

	String lastModifierId;

	Date lastModifiedDate;

	String taskId;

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

	public TaskDataArchive(CollaberTask task) {
		super(task);
		this.taskId = task.getID();
		this.name = task.getName();
		this.description = task.getDescription();
		// A task with no parent records a null parentTaskId.
		if (task.getParentTask() != null) {
			this.parentTaskId = task.getParentTask().getID();
		} else {
			this.parentTaskId = null;
		}
		this.attachments = task.getAttachments();
		// Each predecessor ID is followed by a comma, so IDs a and b give "a,b,"; getPredecessors
		// must return an array, not null, or the loop throws.
		StringBuffer buff = new StringBuffer();
		for (ITask predecessor : task.getPredecessors()) {
			buff.append(predecessor.getID());
			buff.append(",");
		}
		this.predecessors = buff.toString();
		this.startDate = task.getStartDate();
		this.actualStartDate = task.getActualStartDate();
		// Unassigned tasks store null rather than an ID.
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
