/*
 * Declares a single boolean test applied to one task.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.workspace.taskmanager.ITask;

public interface ITaskFilter {
	public boolean select(ITask task);
}
