/*
 * Serializable tree form of a task: subtasks and predecessors nest as further TaskDetails, while
 * parent and assignee are kept as plain strings.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TaskDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	public String taskID;

	public String taskDescription;

	public String name;

	public String parentTask;

	public String assignTo;

	public int status;

	public int priority;

	public Date startDate;

	public int duration;

	public Date actualStartDate;
	/**
	 * Both lists start empty, so builders can add entries without a null check.
	 */
	public ArrayList<TaskDetails> subTasks = new ArrayList<>();
	public ArrayList<TaskDetails> predecessors = new ArrayList<>();
	public String Owner;
	public int taskOrder;
	public Date finishDate;
	public String LastModifier;
	public Date LastModifiedDate;
}
