/*
 * Serializable notice carrying a task tool's name, description and last-modified date, read from
 * the tool at the moment the event is built.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import java.io.Serializable;
import java.util.Date;

public class TaskInfoChangedEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;

	public String description;

	public Date lastModifiedDate;

	public TaskInfoChangedEvent(TaskTool tool) {
		this.name = tool.getName();
		this.description = tool.getDescription();
		this.lastModifiedDate = tool.getLastModifiedDate();
	}
}
