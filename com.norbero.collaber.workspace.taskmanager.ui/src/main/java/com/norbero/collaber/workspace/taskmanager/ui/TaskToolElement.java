/*
 * Exposes a task tool to script code: the constructor publishes a fixed list of this class's
 * methods plus a rootTask property, and each published method forwards to the wrapped ITaskTool. A
 * task argument may arrive either as a CollaberTaskElement wrapper or as a raw ITask, and each
 * operation unwraps the wrapper first, so both forms reach the tool as ITask. Permission and IO
 * exceptions from the tool are printed and turned into a null or false result instead of reaching
 * the caller. Lookup by name walks the task tree from the root, and task creation turns
 * comma-separated strings into attachment files and predecessor tasks.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TaskToolElement extends ToolElement {

	private static final long serialVersionUID = 1L;
	/**
	 * Same object handed to the superclass, kept with its task-specific type so the delegating
	 * methods can call ITaskTool operations without casting.
	 */
	private ITaskTool _tool;

	public TaskToolElement(ITaskTool tool) {
		super(tool);
		this._tool = tool;
		// A public method added to this class is not among the names passed on here unless it is
		// also added to this array.
		String[] methodNames = { "demote", "promote", "moveUp", "moveDown",
				"canModify", "canDemote", "canPromote", "canMoveUp",
				"canMoveDown", "deleteTask", "importTasks", "createTask",
				"getTaskByName","getTaskById"};
		defineFunctionProperties(methodNames, TaskToolElement.class, 5);
		// rootTask is registered as a property rather than in the function list above.
		defineProperty("rootTask", TaskToolElement.class, 5);
	}

	@Override
	public String getClassName() {
		return "TaskTool";
	}

	public Object getRootTask() {
		return this._tool.getRootTask();
	}
	
	public Object getTaskById(String id){
		return _tool.getTask(id);
	}
	
	public Object getTaskByName(String name){
		// Searches the whole tree under the root, not just its direct children; the root itself is
		// never compared.
		return getTask(this._tool.getRootTask(), name);
	}

	/**
	 * Depth-first pre-order search in which each child is compared before its own subtree. With
	 * siblings A (whose child is named "x") and B (named "X"), searching "x" returns A's child,
	 * because A's subtree is searched before B is reached. Matching ignores case, null entries are
	 * skipped, and a null name matches nothing, so the result is null.
	 */
	private ITask getTask(ITask parent, String name) {
		for (ITask task : parent.getSubTasks()) {
			if (task == null){
				continue;
			}
			if (task.getName().equalsIgnoreCase(name)) {
				return task;
			}
			if (task.getSubTasksCount() > 0) {
				ITask found = getTask(task, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Object createTask(Object parentTask, String name,
			String description, Object assignTo, String startDate,
			int duration, int status, int priority, String predecessors,
			String files) {
		String[] attchFiles = null;
		// The literal string "null" is treated like an absent list, so no File array is built and
		// null goes to the tool; paths are split on commas without trimming, so "a.txt,b.txt"
		// gives two File objects.
		if (files != null && !files.equals("null")) {
			attchFiles = files.split(",");
		}
		File[] tFiles = null;
		if (attchFiles != null) {
			tFiles = new File[attchFiles.length];
			for (int i = 0; i < attchFiles.length; i++) {
				tFiles[i] = new File(attchFiles[i]);
			}
		}
		ArrayList<ITask> taskPredecessor = new ArrayList<ITask>();
		// Predecessor ids are resolved one by one, and ids the tool does not find are dropped
		// silently, so "3,7" with no task 7 yields one predecessor; null or blank input gives an
		// empty array, never null.
		if (predecessors != null && !predecessors.trim().equals("")) {
			for (String each : predecessors.split(",")) {
				ITask task = _tool.getTask(each);
				if (task != null) {
					taskPredecessor.add(task);
				}
			}
		}
		ITask prnt = null;
		// Anything other than a CollaberTaskElement is cast straight to ITask, so a null parent
		// passes through as null.
		if (parentTask instanceof CollaberTaskElement) {
			prnt = ((CollaberTaskElement) parentTask).getTask();
		} else {
			prnt = (ITask) parentTask;
		}
		try {
			// assignTo must already be an IMember or null; the start date text is converted by
			// Util.stringToDate before the call.
			return _tool.createTask(prnt, name, description, (IMember) assignTo,
					Util.stringToDate(startDate), duration, status, priority,
					taskPredecessor.toArray(new ITask[0]), tFiles);
		} catch (InsufficientPermissionException e) {
			// On a permission failure the caller only sees null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns whatever the tool's demote returns, or null when permission is denied.
	 */
	public Object demote(Object task) {
		try {
			if (task instanceof CollaberTaskElement) {
				ITask tsk = ((CollaberTaskElement) task).getTask();
				return _tool.demote(tsk);
			} else {
				return _tool.demote((ITask) task);
			}
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object promote(Object task) {
		try {
			if (task instanceof CollaberTaskElement) {
				ITask tsk = ((CollaberTaskElement) task).getTask();
				return _tool.promote(tsk);
			} else {
				return _tool.promote((ITask) task);
			}
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A false result can mean either that the tool did not move the task or that permission was
	 * denied; the two cases are not told apart.
	 */
	public boolean moveUp(Object task) {
		try {
			if (task instanceof CollaberTaskElement) {
				ITask tsk = ((CollaberTaskElement) task).getTask();
				return _tool.moveUp(tsk);
			} else {
				return _tool.moveUp((ITask) task);
			}
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean moveDown(Object task) {
		try {
			if (task instanceof CollaberTaskElement) {
				ITask tsk = ((CollaberTaskElement) task).getTask();
				return _tool.moveDown(tsk);
			} else {
				return _tool.moveDown((ITask) task);
			}
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean canModify(Object task) {
		// Like the other checks, this accepts either a CollaberTaskElement or a raw ITask.
		if (task instanceof CollaberTaskElement) {
			ITask tsk = ((CollaberTaskElement) task).getTask();
			return _tool.canModify(tsk);
		} else {
			return _tool.canModify((ITask) task);
		}
	}

	/**
	 * Unlike the mutating methods, the checks catch nothing and return the tool's answer as is.
	 */
	public boolean canDemote(Object task) {
		if (task instanceof CollaberTaskElement) {
			ITask tsk = ((CollaberTaskElement) task).getTask();
			return _tool.canDemote(tsk);
		} else {
			return _tool.canDemote((ITask) task);
		}
	}

	public boolean canPromote(Object task) {
		if (task instanceof CollaberTaskElement) {
			ITask tsk = ((CollaberTaskElement) task).getTask();
			return _tool.canPromote(tsk);
		} else {
			return _tool.canPromote((ITask) task);
		}
	}

	public boolean canMoveUp(Object task) {
		if (task instanceof CollaberTaskElement) {
			ITask tsk = ((CollaberTaskElement) task).getTask();
			return _tool.canMoveUp(tsk);
		} else {
			return _tool.canMoveUp((ITask) task);
		}
	}

	public boolean canMoveDown(Object task) {
		if (task instanceof CollaberTaskElement) {
			ITask tsk = ((CollaberTaskElement) task).getTask();
			return _tool.canMoveDown(tsk);
		} else {
			return _tool.canMoveDown((ITask) task);
		}
	}

	/**
	 * No catch block here, so any unchecked exception from the tool reaches the script caller.
	 */
	public void deleteTask(Object task) {
		if (task instanceof CollaberTaskElement) {
			ITask tsk = ((CollaberTaskElement) task).getTask();
			_tool.deleteTask(tsk);
		} else {
			_tool.deleteTask((ITask) task);
		}
	}

	/**
	 * The target task may be a CollaberTaskElement or a raw ITask; IO errors are only printed.
	 */
	public void importTasks(String path, Object task, int importOptions,
			boolean assignToOption, boolean importStatus) {
		try {
			// importOptions, assignToOption and importStatus are passed through unchanged; their
			// meaning is decided by the tool.
			_tool.importTasks(path, task instanceof CollaberTaskElement ? ((CollaberTaskElement) task).getTask() : (ITask) task,
					importOptions, assignToOption, importStatus);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
