/*
 * Serializable change record for one task, keyed by its ID and a short type code; the constructor
 * fills only those two, and the public fields are left for the sender to set for whichever change
 * the type names.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TaskData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Task Description changed
	 */
	public static final short TASK_DESCRIPTION_CHANGED = 0;
	public static final short SUB_TASK_CHANGED = 1;
	public static final short SUB_TASK_ADDED = 2;

	public static final short SECURITY_UPDATES = 3;

	public String name;
	public IContact assignTo;
	public int status;
	public int priority;
	public Date startDate;
	public int duration;
	public Date actualStartDate;
	public ITask[] predecessors;
	public ArrayList<String> removedAttachs;
	public ArrayList<IAttachment> addedAttachs;
	public ITask parentTask;
	public ITask[] subTasks;
	public String taskDescription;

	/**
	 * Largest short value, kept well apart from the codes 0 to 3 above.
	 */
	public static final short EXTENSION_DATA = Short.MAX_VALUE;
	/**
	 * Extra payload returned by getNext; null until a caller assigns it.
	 */
	public Serializable next;

	private String taskID;

	private short type;

	public TaskData(CollaberTask task, short type) {
		this.taskID = task.getID();
		this.type = type;
	}

	public Serializable getNext() {
		return this.next;
	}

	public String getTaskID() {
		return taskID;
	}

	public short getType() {
		return type;
	}
}
