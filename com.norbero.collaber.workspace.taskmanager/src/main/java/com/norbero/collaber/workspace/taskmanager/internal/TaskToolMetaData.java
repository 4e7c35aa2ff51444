/*
 * Saved form of a task tool: the root task's ID plus one TaskInfo per task returned by getTasks,
 * in that order.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

public class TaskToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;

	public String rootTaskID;

	public ArrayList<TaskInfo> allTasks = new ArrayList<TaskInfo>();;

	public TaskToolMetaData(TaskTool tool) {
		super(tool);
		// The tool must already have a root task.
		this.rootTaskID = tool.getRootTask().getID();
		for (CollaberTask task : tool.getTasks()) {
			allTasks.add(new TaskInfo(task));
		}
	}
}
