/*
 * Serializable record of a task deletion: who deleted which task and when, all null until set.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import java.io.Serializable;
import java.util.Date;

public class TaskDeletionEvent implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String memberId = null;
	public Date deletedDateAndTime = null;
	public String taskId = null;	
}
