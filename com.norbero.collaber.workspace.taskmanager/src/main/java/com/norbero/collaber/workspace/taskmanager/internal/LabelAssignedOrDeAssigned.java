package com.norbero.collaber.workspace.taskmanager.internal;

import java.io.Serializable;

/**
 * @see #ASSIGNED
 * @see #DEASSIGNED
 * 
 */
public class LabelAssignedOrDeAssigned implements Serializable {

	/**
	 * Changing this id breaks reading back events already serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String taskId;
	private String label;
	/**
	 * type of the event
	 */
	private short type;

	/**
	 * label is assigned to a task
	 */
	public static final short ASSIGNED = 0;

	/**
	 * label is Removed from the task
	 */
	public static final short DEASSIGNED = 1;

	/**
	 * Keeps only the task's ID, so the event can be serialized without the task object.
	 */
	public LabelAssignedOrDeAssigned(CollaberTask task, String label,
			short type) {
		this.taskId = task.getID();
		this.label = label;
		this.type = type;
	}

	/**
	 * Returns the ID of the task the label belongs to.
	 */
	public String fileId() {
		return taskId;
	}

	public short getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

}
