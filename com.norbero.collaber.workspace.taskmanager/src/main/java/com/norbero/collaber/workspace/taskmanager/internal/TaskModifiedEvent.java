/*
 * Serializable snapshot of a task's editable fields after a change, with creator, assignee, last
 * modifier and parent reduced to IDs; the constructor leaves toolId, taskId, type and next at
 * their defaults.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import java.io.Serializable;
import java.util.Date;

public class TaskModifiedEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	String toolId;

	String taskId;

	short type;

	Serializable next;

	String name;

	String description;

	int status;

	int priority;

	Date startDate;

	Date actualStartDate;

	int duration;

	String owner;

	String assignTo;

	Date finishDate;

	public Date lastModifiedDate;

	String lastModifier;

	String parentID;

	public TaskModifiedEvent(CollaberTask task) {
		this.name = task.getName();
		this.description = task.getDescription();
		this.status = task.getStatus();
		this.priority = task.getPriority();
		this.startDate = task.getStartDate();
		this.actualStartDate = task.getActualStartDate();
		this.duration = task.getDuration();
		// The creator and last modifier are dereferenced without a check, so both must be present
		// or construction throws NullPointerException.
		this.owner = task.getCreator().getID();
		// An unassigned task sends null.
		if (task.getAssignedTo() != null) {
			this.assignTo = task.getAssignedTo().getID();
		} else {
			this.assignTo = null;
		}
		this.finishDate = task.getActualFinishedDate();
		this.lastModifiedDate = task.getLastModifiedDate();
		this.lastModifier = task.getLastModifier().getID();
		this.parentID = task.getParentTaskId();
	}

}
