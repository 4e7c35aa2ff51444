/*
 * Exposes one ITask to Rhino scripts as an object of class CollaberTask. The constructor registers
 * script functions and named properties on this object; Rhino maps each property to the get and
 * set methods of matching name, and every call forwards to the wrapped task. Setters and
 * saveToFile print InsufficientPermissionException or IOException instead of passing them on, so
 * scripts see no error from them.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.scripting.core.MemberElement;
import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.javascript.ScriptableObject;

public class CollaberTaskElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private ITask _task;

	public CollaberTaskElement(ITask task) {
		this._task = task;
		// Each name must match a public method of this class; READONLY and PERMANENT stop scripts
		// from replacing or deleting these functions.
		String[] names = { "getSubTasksCount", "getSubTask", "saveToFile",
				"getPredecessor", "setPredecessors", "addAttachment", "save" };
		defineFunctionProperties(names, CollaberTaskElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// name is the only property registered without READONLY, so it is the only one a script
		// can assign; script writes to the other properties do not reach their setters.
		defineProperty("name", CollaberTaskElement.class, ScriptableObject.PERMANENT);
		defineProperty("assignedTo", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("status", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("priority", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("startDate", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("duration", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("actualStartDate", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("actualFinishedDate", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("parent", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("creator", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("description", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("id", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("predecessorCount", CollaberTaskElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		// Rhino reports this name to scripts as the object's class.
		return "CollaberTask";
	}

	public ITask getTask() {
		return this._task;
	}

	public String getName() {
		return _task.getName();
	}

	public void setName(String name) {
		try {
			_task.setName(name);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public Object getAssignedTo() {
		return _task.getAssignedTo();
	}

	/**
	 * Expects the MemberElement wrapper from the script; any other object throws
	 * ClassCastException, which this catch does not handle.
	 */
	public void setAssignedTo(Object mem) {
		try {
			IMember member = ((MemberElement) mem).getMember();
			_task.assignTo(member);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public int getStatus() {
		return _task.getStatus();
	}

	public void setStatus(int status) {
		try {
			_task.setStatus(status);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public int getPriority() {
		return _task.getPriority();
	}

	public void setPriority(int priority) {
		try {
			_task.setPriority(priority);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returned as text through Util.dateToString, while the actual start and finish dates below
	 * hand back the task's own values.
	 */
	public String getStartDate() {
		return Util.dateToString(_task.getStartDate());
	}

	void setStartDate(String startDate) {
		try {
			Date date = Util.stringToDate(startDate);
			_task.setStartDate(date);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public int getDuration() {
		return _task.getDuration();
	}

	void setDuration(int days) {
		try {
			_task.setDuration(days);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public Object getActualStartDate() {
		return _task.getActualStartDate();
	}

	public void setActualStartDate(String actualStartDate) {
		try {
			_task.setActualStartDate(Util.stringToDate(actualStartDate));
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public Object getActualFinishedDate() {
		return _task.getActualFinishedDate();
	}

	public void setActualFinishedDate(String actualFinishedDate) {
		try {
			_task.setActualFinishedDate(Util.stringToDate(actualFinishedDate));
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The index comes straight from the script and is used on the array unchecked; valid values
	 * run from 0 to predecessorCount minus one, and others throw ArrayIndexOutOfBoundsException.
	 */
	public Object getPredecessor(int index) {
		return _task.getPredecessors()[index];
	}

	public int getPredecessorCount() {
		return _task.getPredecessors().length;
	}

	/**
	 * Takes task IDs separated by commas and looks each one up through the task's tool, in order.
	 * Null or blank input returns before any change, so this cannot clear predecessors. Pieces are
	 * not trimmed: "A,B" looks up A and B, but "A, B" looks up A and " B".
	 */
	public void setPredecessors(String predecessors) {
		ArrayList<ITask> tasks = new ArrayList<ITask>();
		if (predecessors == null || predecessors.trim().equals("")) {
			return;
		}
		String[] temp = predecessors.split(",");
		for (String each : temp) {
			ITask task = _task.getTool().getTask(each);
			tasks.add(task);
		}
		try {
			_task.setPredecessors(tasks.toArray(new ITask[0]));
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path string becomes a File as given, so a relative path resolves against the process
	 * working directory.
	 */
	public void addAttachment(String file) {
		try {
			File f = new File(file);
			_task.addAttachments(f);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public Object getParent() {
		return _task.getParentTask();
	}

	public Object getCreator() {
		return _task.getCreator();
	}

	/**
	 * Same unchecked indexing as getPredecessor; getSubTasksCount gives the range.
	 */
	public Object getSubTask(int index) {
		return _task.getSubTasks()[index];
	}

	public void setDescription(String desc) {
		try {
			_task.setDescription(desc);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	public String getDescription() {
		return _task.getDescription();
	}

	public String getId() {
		return _task.getID();
	}

	public int getSubTasksCount() {
		return _task.getSubTasksCount();
	}

	/**
	 * IOException is only printed, so the script gets no sign that writing failed.
	 */
	public void saveToFile(String file) {
		try {
			_task.saveToFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the setters, there is no catch here, so anything _task.save() throws reaches the
	 * script.
	 */
	public void save() {
		_task.save();
	}

}
