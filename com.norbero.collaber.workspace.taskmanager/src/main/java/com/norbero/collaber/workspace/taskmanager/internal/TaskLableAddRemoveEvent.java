package com.norbero.collaber.workspace.taskmanager.internal;

import java.io.Serializable;

/**
 * @see #PUBLIC_LABEL_ADDED
 * @see #PUBLIC_LABEL_REMOVED
 * 
 */
public class TaskLableAddRemoveEvent implements Serializable {

	/**
	 * Changing this id breaks reading back events already serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * type of the event
	 */
	public short type;
	
	/**
	 * The label being added or removed.
	 */
	private String label;

	/**
	 * Label added to the task
	 */
	public static final short PUBLIC_LABEL_ADDED = 0;

	/**
	 * Label removed from the task
	 */
	public static final short PUBLIC_LABEL_REMOVED = 1;

	public TaskLableAddRemoveEvent(String label, short type) {
		this.type = type;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
