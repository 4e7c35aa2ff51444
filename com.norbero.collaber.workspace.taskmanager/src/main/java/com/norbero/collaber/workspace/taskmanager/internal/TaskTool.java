package com.norbero.collaber.workspace.taskmanager.internal;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.CompositeClassLoader;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.taskmanager.ITaskToolListener;
import com.norbero.collaber.workspace.taskmanager.internal.migrator.Migrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * TaskTool that provides task planning in a space.
 * 
 */
public class TaskTool extends AbstractTool implements ITaskTool,
		IAlertProvider, IHideableObjectParent {
	private Logger LOG = Logger.getLogger(TaskTool.class);

	private static final String ROOT_TASK_ID = "rootTask";
	private ListenerList taskListener = new ListenerList();
	private CollaberTask rootTask;

	/**
	 * Flag denoting the initialization of task items.
	 */
	private boolean isTaskItemsLoaded = false;

	/**
	 * Identifier of the data element storing the task items.
	 */
	private static final String TASKS = "tasks"; //$NON-NLS-1$   

	// -------------------------------------------------------------------------
	// Following task events are sent between the client-server. These messages
	// are types of communication messages.
	// -------------------------------------------------------------------------

	/**
	 * Notifies that the task has been deleted.
	 */
	private static final short TASK_DELETED = 202;

	/**
	 * Notifies that the task data has been modified.
	 */
	private static final short TASK_DATA = 203;

	/**
	 * Notifies that a task has moved up.
	 */
	private static final short MOVED_UP = 204;

	/**
	 * Notifies that the task has moved down.
	 */
	private static final short MOVED_DOWN = 205;

	/**
	 * Notifies that a new task has been added.
	 */
	private static final short TASK_ADDED = 207;

	/**
	 * Tool modified event types.
	 */
	private static final short TASKTOOL_MODIFIED = 1;

	/**
	 * Event indicating a task item has been modified.
	 */
	private static final short TASK_MODIFIED = 2;

	private ArrayList<CollaberTask> allTasks = new ArrayList<CollaberTask>();

	private boolean showHiddenObjects;

	/**
	 * TaskTool Constructor.
	 * 
	 * @param name
	 *            Name of the TaskTool.
	 * @param desc
	 *            Description of the TaskTool.
	 * @param space
	 *            Workspace associated with the TaskTool.
	 * @param manager
	 *            TaskToolManager instance.
	 */
	public TaskTool(String name, String desc, ICollaberWorkSpace space,
			TaskToolManager manager) {
		super(space, manager, name, desc);
		// The root is named after the space, is created by the space's identity member, and has no
		// predecessors or attachments. It sits in allTasks so it is saved and looked up like any
		// other task.
		rootTask = new CollaberTask(this, null, space.getName(), "",
				space.getIdentityMember().getContact(), createdDate,
				1, 0, 1, new ITask[0], new File[0]);
		allTasks.add(rootTask);
		initPermissions();
	}

	/**
	 * TaskTool Constructor.
	 * 
	 * @param irmd
	 *            ToolMetaData instance.
	 * @param space
	 *            Workspace that is associated with the tool.
	 * @param manager
	 *            TaskToolManager instance.
	 */
	public TaskTool(IToolMetaData irmd, ICollaberWorkSpace space,
			TaskToolManager manager) {
		super(space, manager, irmd);
		TaskToolMetaData ttmd = (TaskToolMetaData) irmd;
		String rootTaskID = ttmd.rootTaskID;
		// Creating all CollaberTask items
		for (TaskInfo info : ttmd.allTasks) {
			CollaberTask task = new CollaberTask(this, info);
			if (task.getID().equals(rootTaskID)) {
				rootTask = task;
			}
			allTasks.add(task);
		}
		// Adding the CollaberTask items to their parents
		for (CollaberTask task : allTasks) {
			if (task.getParentTask() != null) {
				task.getParentTask().add(task);
			}
		}
		// Update parents of sub-tasks
		rootTask.updateParentTask();
		isTaskItemsLoaded = true;
	}

	private void initPermissions() {
		createPermission("PERMISSION_ADD_TASK",
				Messages.getString("TaskTool.AddTaskDescription"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("TaskTool.AddTaskDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_EDIT_OWN_TASK", Messages //$NON-NLS-1$
				.getString("TaskTool.EditOwnTaskTaskDescription"), Messages
				.getString("TaskTool.EditOwnTaskDisplayName"), new String[] { //$NON-NLS-1$
				"ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_EDIT_ANY_TASK", Messages //$NON-NLS-1$
				.getString("TaskTool.EditAnyTaskTaskDescription"), Messages
				.getString("TaskTool.EditAnyTaskDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager" });
		createPermission("PERMISSION_DELETE_OWN_TASK", Messages //$NON-NLS-1$
				.getString("TaskTool.DeleteOwnTaskTaskDescription"), Messages
				.getString("TaskTool.DeleteOwnTaskDisplayName"), new String[] { //$NON-NLS-1$
				"ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_DELETE_ANY_TASK", Messages //$NON-NLS-1$
				.getString("TaskTool.DeleteAnyTaskTaskDescription"), //$NON-NLS-1$
				Messages.getString("TaskTool.DeleteAnyTaskDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager" });
		createPermission("PERMISSION_EDIT_ASSIGNED_TASK_STATUS", //$NON-NLS-1$
				Messages.getString("TaskTool.EditAssignedTaskStatusTaskDescription"), //$NON-NLS-1$
				Messages.getString("TaskTool.EditAssignedTaskStatusDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager", "ISpace.Participant" });
		createPermission("PERMISSION_EDIT_ASSIGNED_TASK", //$NON-NLS-1$
				Messages.getString("TaskTool.EditAssignedTaskTaskDescription"), //$NON-NLS-1$
				Messages.getString("TaskTool.EditAssignedTaskDisplayName"), //$NON-NLS-1$
				new String[] { "ISpace.Manager" });
	}

	/**
	 * rootTask stays null here until loadItems reads the stored tasks.
	 */
	public TaskTool(ICollaberWorkSpace space, TaskToolManager manager) {
		super(space, manager);
	}

	/**
	 * Adds a TaskToolListener.
	 * 
	 * @param listener
	 *            ITaskToolListener instance.
	 */
	@Override
	public void addTaskToolListener(ITaskToolListener listener) {
		taskListener.add(listener);
	}

	/**
	 * Removes a TaskToolListener form this TaskTool.
	 * 
	 * @param listener
	 *            ITaskToolListener instance.
	 */
	@Override
	public void removeTaskToolListener(ITaskToolListener listener) {
		taskListener.remove(listener);
	}

	/**
	 * This method is used for removing the sub-tasks of a particular
	 * task.Removes the task from allTask list also.
	 * 
	 * @param task
	 *            Task to be deleted.
	 */
	private void deleteSubTasks(CollaberTask task) {
		// iterate over a copy, since allTasks is modified inside the loop
		for (CollaberTask each : new ArrayList<CollaberTask>(allTasks)) {
			// Recursion runs before the child is unlinked, so grandchildren are removed while
			// their parent can still be matched by reference.
			if (each.getParentTask() == task) {
				allTasks.remove(each);
				deleteSubTasks(each);
				obj.removeFromList(TASKS, each);
				obj.commit();
				// Deleting attachments
				deleteAttachments(each);
				CollaberTask parent = each.getParentTask();
				parent.removeSubTask(each);
				parent.saveChanges();
			}
		}
	}

	// -------------------------------------------------------------------------
	// Command receive methods. Following methods are used to receive the tasks
	// modification commands from client-server. If proper commands(messages)
	// are received, then the messages will be processed and corresponding
	// actions are performed in the tool.
	// -------------------------------------------------------------------------

	/**
	 * Method that processes the modification command for a task deletion.
	 * 
	 * @param data
	 *            Command.
	 * @param member
	 *            IMember who modifies the task.
	 * @throws InsufficientPermissionException
	 *             If user don't have proper permissions.
	 */
	private void processTaskDelete(Command data, IMember member)
			throws InsufficientPermissionException {
		CollaberTask task = getTask(data.arg1);
		if (task == null) {
			LOG.info("Required task not found while processing task delete event");
			return;
		}
		// A member may delete a task with the any-task permission, or as its creator with the
		// own-task permission. Otherwise the command is silently ignored.
		if (getPermission("PERMISSION_DELETE_ANY_TASK").check(member)
				|| ((task.getCreator() == member.getContact()) && getPermission(
						"PERMISSION_DELETE_OWN_TASK").check(member))) {
			LOG.info("Task deleted from " + name + " by " + member);
			allTasks.remove(task);
			// Sub-tasks are removed depth first, each with its own store update and attachment
			// deletion, before the task itself is unlinked from its parent.
			deleteSubTasks(task);
			CollaberTask parent = task.getParentTask();
			parent.removeSubTask(task, true);
			parent.saveChanges();
			obj.removeFromList(TASKS, task);
			obj.commit();
			fireTaskListener(task, TASK_DELETED, null, member.getContact());
			notifyModification(TASKS, member.getContact());
		}
	}

	/**
	 * Method that processes the modification command for a new task.
	 * 
	 * @param data
	 *            Command.
	 * @param member
	 *            IMember who made modification.
	 */
	private void processNewTask(Command data, IMember member) {
		if (getPermission("PERMISSION_ADD_TASK").check(member)) {
			if (data.next == null) {
				LOG.info("Task info is null while processing new task");
				return;
			}
			TaskInfo event = (TaskInfo) data.next;

			// A task ID already present means this add was seen before, for example replayed.
			// Ignoring it keeps the add idempotent.
			if (getTask(event.taskId) != null) {
				// this task has been already added
				return;
			}
			CollaberTask task = new CollaberTask(this, event);
			allTasks.add(task);
			// The parent must already exist locally. A missing parent ID makes parent null here.
			CollaberTask parent = getTask(event.parentTaskId);
			parent.add(task);
			save(obj, space);
			parent.saveChanges();
			fireTaskListener(task, TASK_ADDED, null, member.getContact());
			notifyModification(TASKS, member.getContact());
			LOG.info("New task added to tool: " + name + " by " + member
					+ " TaskID: " + task.getID());
		}
	}

	/**
	 * Method for notifying the TaskTool modifications.
	 * 
	 * @param task
	 *            Task to be modified.
	 * @param type
	 *            Type of modification.
	 * @param property
	 *            Property name that is modified.
	 * @param contact
	 *            IContact who modifies the tool.
	 */
	private void fireTaskListener(ITask task, short type, String property,
			IContact contact) {
		Object[] listenersArray = taskListener.getListeners();
		for (Object listener : listenersArray) {
			switch (type) {
			case TASK_MODIFIED:
				((ITaskToolListener) listener).taskModified(task, property,
						contact);
				break;
			case TASK_DELETED:
				((ITaskToolListener) listener).taskDeleted(task, contact);
				break;
			case TASK_ADDED:
				((ITaskToolListener) listener).taskAdded(task, contact);
				break;
			case TASKTOOL_MODIFIED:
				((ITaskToolListener) listener).toolModified(this, property);
				break;
			}

		}
	}

	/**
	 * Method for getting TaskToolMetaData.
	 */
	public IToolMetaData getMetaData() {
		return new TaskToolMetaData(this);
	}

	/**
	 * notifyModification method notifies modification done to the Tool. The
	 * listeners are notified first, then the read state is updated and the
	 * space is told about the modification.
	 */
	@Override
	public void notifyModification(String property, IContact contact) {

		// Tasks are loaded first so the read state below covers every task.
		loadItems();
		Object[] listenersArray = taskListener.getListeners();
		for (Object listener : listenersArray) {

			((ITaskToolListener) listener).toolModified(this, property);
		}

		// The tool counts as read only when every task, including the root, is read. With no
		// sub-tasks, isRead is left as it was.
		if (rootTask.getSubTasksCount() > 0) {
			isRead = true;
			for (ITask each : allTasks) {
				isRead &= each.isRead();
			}
		}
		space.toolModified(property, this, contact);
	}

	/**
	 * TaskTool Data definitions.
	 * 
	 * @param os
	 *            IDataStructure that is used to define different types of data.
	 */
	@Override
	public void create(IDataStructure os) {
		super.create(os);

		os.add(TASKS, (short) 20, CollaberTask.class.getName(), 1);
		os.add(ROOT_TASK_ID, (short) 4, null, 1, 50);
	}

	/**
	 * Creates the child element with the specified name.
	 */
	@Override
	public IDataObject createChild(String name) {
		if (name.equals(TASKS)) {
			return new CollaberTask(this);
		}
		return super.createChild(name);
	}

	/**
	 * Collaboration items are loaded from the database and returned by this
	 * call.
	 */
	@Override
	public List<? extends AbstractSpaceObject> loadItems() {
		// Only the first call loads and returns the list. Later calls, and calls with no stored
		// object, return null, so callers cannot rely on the return value.
		if (!isTaskItemsLoaded && obj != null) {
			String rootTaskID = obj.getString(ROOT_TASK_ID);
			obj.getList(TASKS, allTasks);
			isTaskItemsLoaded = true;
			for (CollaberTask task : allTasks) {
				// check if the parent task info is loaded
				task.loadParent();
				// The stored root ID is what marks the root. Every other task must have a loaded
				// parent, or the add below fails.
				if (task.getID().equals(rootTaskID)) {
					// we got the root
					rootTask = task;
				} else {
					task.getParentTask().add(task);
				}
			}
			// Sub-tasks were added in stored-list order; their saved order puts them back in place.
			for (CollaberTask task : allTasks) {
				task.sortTasks();
			}
			// Predecessors are resolved only after every task exists, since they may point to
			// tasks later in the list.
			rootTask.realizePredecessors();
			return allTasks;
		}
		return null;
	}

	/**
	 * Saves the items of this tool.
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// The root ID is written so loadItems can find the root among the stored tasks.
		obj.setString(ROOT_TASK_ID, rootTask.getID());
		for (ITask task : allTasks) {
			obj.addToList(TASKS, task);
		}
		// What was just saved matches memory, so a later loadItems must not reload and duplicate
		// it.
		isTaskItemsLoaded = true;
		obj.commit();
	}

	/**
	 * TaskTool need not have to implement alert(reminder) facility.
	 */
	@Override
	public String getAlertProviderId() {
		return null;
	}

	/**
	 * TaskTool need not have to implement alert(reminder) facility.
	 */
	@Override
	public String[] getSupportedAlerts() {
		return null;
	}

	private ITask addTask(CollaberTask task, CollaberTask parentTask) {
		allTasks.add(task);

		parentTask.add(task);
		// increment the attachments use count
		for (IAttachment attach : task.getAttachments()) {
			attach.incrementUseCount();
		}

		// Saving the command, sending it to the space and persisting the tool all happen in one
		// transaction. Listeners fire only after the commit.
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), TASK_ADDED, task
				.getID(), parentTask.getID());
		TaskInfo event = new TaskInfo(task);
		cmd.next = event;
		obj.saveCommand(cmd);
		space.sendCommand(cmd, this);
		parentTask.saveChanges();
		save(obj, space);
		obj.commitTransaction();
		fireTaskListener(task, TASK_ADDED, null,
				getSpace().getIdentityContact());
		notifyModification(TASKS, getIdentityMember().getContact());
		return task;
	}

	private CollaberTask createTask(ITask parentTask, String name,
			String description, IContact assignTo, Date startDate,
			int duration, int status, int priority, ITask[] predecessors,
			IAttachment[] attachments) {
		CollaberTask task = new CollaberTask(this, parentTask, name,
			description, assignTo, startDate, duration, status, priority,
			predecessors, new File[] {});
		task.addAttachments(attachments);
		return task;
	}

	/**
	 * Creates new task using provided information and associates to the tool.
	 * 
	 * @param parent
	 *            Parent task.
	 * @param name
	 *            Name of the task.
	 * @param description
	 *            Description.
	 * @param assignTo
	 *            IMember who gets the task.
	 * @param startDate
	 *            Start date of the task.
	 * @param duration
	 *            Duration of the task.
	 * @param status
	 *            status of the task.
	 * @param priority
	 *            Priority of the task.
	 * @param predecessors
	 *            predecessors of the task.
	 * @param attachments
	 *            TaskAttachments of the task.
	 * @return ITask
	 * @throws InsufficientPermissionException
	 *             If permissions are not sufficient.
	 */
	public synchronized ITask createTask(ITask parent, String name,
			String description, IMember assignTo, Date startDate, int duration,
			int status, int priority, ITask[] predecessors, File[] attachments)
			throws InsufficientPermissionException {
		if (!getPermission("PERMISSION_ADD_TASK").check(getIdentityMember())) {
			// Insufficient priviledges
			throw new InsufficientPermissionException();
		}
		IContact assigned = null;
		if (assignTo != null) {
			assigned = assignTo.getContact();
		}
		CollaberTask task;
		task = new CollaberTask(this, parent, name, description, assigned,
				startDate, duration, status, priority, predecessors,
				attachments);
		addTask(task, (CollaberTask) parent);
		return task;
	}

	/**
	 * Deletes the task together with its sub-tasks and attachments.
	 * 
	 * @param task
	 *            Task to be deleted.
	 */
	public synchronized void deleteTask(ITask task) {
		// Only the root has no parent, so the root can never be deleted.
		ITask parentT = task.getParentTask();
		if (parentT == null) {
			return;
		}
		IMember member = getIdentityMember();
		if (getPermission("PERMISSION_DELETE_ANY_TASK").check(member)
				|| ((task.getCreator() == member.getContact()) && getPermission(
						"PERMISSION_DELETE_OWN_TASK").check(member))) {
			// doing operation
			try {
				allTasks.remove(task);
				deleteAttachments(task);
				parentT.removeSubTask(task);
				// Local bookkeeping happens before the transaction. The command is saved and sent,
				// and the stored list is updated, inside it. Listeners are told only after the
				// commit.
				obj.startTransaction();
				Command cmd = new Command(getIdentityMember().getID(),
						TASK_DELETED, task.getID(), null);
				obj.saveCommand(cmd);
				space.sendCommand(cmd, this);
				obj.removeFromList(TASKS, task);
				obj.commit();
				CollaberTask ptask = (CollaberTask) parentT;
				ptask.saveChanges();
				// Sub-tasks are removed after the parent's change is saved but inside the same
				// transaction.
				deleteSubTasks((CollaberTask) task);
				obj.commitTransaction();
				fireTaskListener(task, TASK_DELETED, null, getSpace()
						.getIdentityContact());
				notifyModification(TASKS, getIdentityMember().getContact());
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks whether the given task can be moved down or not.
	 * 
	 * @param task
	 *            Task to be checked for moving down.
	 * @return true if can move down, else false.
	 */
	public boolean canMoveDown(ITask task) {
		return canMoveDown(task, getIdentityMember());
	}

	/**
	 * Checks whether the given task can be moved up or not.
	 * 
	 * @param task
	 *            Task to be checked for moving up.
	 * @return true if can move up, else false.
	 */
	public boolean canMoveUp(ITask task) {
		return canMoveUp(task, getIdentityMember());
	}

	/**
	 * Checks whether the task can be demoted.
	 * 
	 * @param task
	 *            to be checked.
	 * @return true if can demote.
	 */
	public boolean canDemote(ITask task) {
		// Demote and promote delete the original and add a copy, so the member needs add, modify
		// and delete rights on it.
		if (!(canAdd() && canModify(task) && canDelete(task))) {
			return false;
		}
		CollaberTask task1 = (CollaberTask) task;
		// Demotion needs a sibling above, which order 0 lacks. A task with sub-tasks cannot be
		// demoted, because the copy would not carry them.
		if (task == rootTask || task1.getTaskOrder() == 0
				|| task.getSubTasksCount() > 0)
			return false;
		return true;
	}

	/**
	 * Checks whether the task can be promoted.
	 * 
	 * @param task
	 *            to be checked.
	 * @return true if can promote.
	 */
	public boolean canPromote(ITask task) {
		if (!(canAdd() && canModify(task) && canDelete(task))) {
			return false;
		}
		// A direct child of the root has no grandparent to move under. A task with sub-tasks would
		// lose them in the copy.
		if (task == rootTask || task.getParentTask() == rootTask
				|| task.getSubTasksCount() > 0)
			return false;
		return true;
	}

	/**
	 * Checks whether the user can add tasks.
	 * 
	 * @return true if can add.
	 */
	private boolean canAdd() {
		return getPermission("PERMISSION_ADD_TASK").check(getIdentityMember());
	}

	/**
	 * Checks whether the user can delete tasks.
	 * 
	 * @return true if delete.
	 */
	private boolean canDelete(ITask task) {
		IMember identityMember = getIdentityMember();
		if (!getPermission("PERMISSION_DELETE_ANY_TASK")
				.check(identityMember)
				&& !((task.getCreator() == identityMember.getContact()) && getPermission(
						"PERMISSION_DELETE_OWN_TASK").check(identityMember))) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the given task can be moved down or not.
	 * 
	 * @param itask
	 *            Task to be moved down.
	 * @param member
	 *            IMember who will make modification.
	 * @return true if can move down, else false.
	 */
	public boolean canMoveDown(ITask itask, IMember member) {
		if (!canModify(itask, member)) {
			return false;
		}

		CollaberTask task = (CollaberTask) itask;
		CollaberTask parent = (CollaberTask) itask.getParentTask();

		// check if it can moved down (is it a last child)
		if (rootTask == itask) {
			// its a root task, so no move down
			return false;
		}
		// Orders run from 0 to count - 1, so the last child cannot move further down. The root is
		// excluded first, so parent is only used when it exists.
		if (task.getTaskOrder() == parent.getSubTasksCount() - 1) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the given task can be moved up or not.
	 * 
	 * @param itask
	 *            Task to be moved up.
	 * @param member
	 *            IMember who will make modification.
	 * @return true if can move up, else false.
	 */
	public boolean canMoveUp(ITask itask, IMember member) {
		if (!canModify(itask, member)) {
			return false;
		}
		CollaberTask task = (CollaberTask) itask;
		if (rootTask == itask) {
			// its a root task, so no move up
			return false;
		}
		if (task.getTaskOrder() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Check whether the user is ready to edit the task
	 * 
	 * @param task
	 *            Task to be edited by the user.
	 * @param member
	 *            IMember who wants to edit the task.
	 * 
	 */
	private boolean canModify(ITask task, IMember member) {
		boolean permission = false;
		// The creator check compares contacts by reference. Only the creator falls under the
		// own-task permission. Everyone else needs the any-task permission.
		if (task.getCreator() == member.getContact()) {
			permission = getPermission("PERMISSION_EDIT_OWN_TASK").check(member);
		} else {
			permission = getPermission("PERMISSION_EDIT_ANY_TASK").check(member);
		}
		return permission;
	}

	/**
	 * Checks whether the given task can be modified or not.
	 * 
	 * @param task
	 *            Task to be checked for modification.
	 * @return true if can modified, else false.
	 */
	@Override
	public boolean canModify(ITask task) {
		return canModify(task, space.getIdentityMember());
	}

	/**
	 * Moves the given task down.
	 * 
	 * @param itask
	 *            Task to be moved down.
	 * @param member
	 *            IMember who will move the task.
	 * @return true if moving down is successful.
	 */
	public synchronized boolean moveDown(ITask itask, IMember member,
			boolean sendNotification) {
		if (!canMoveDown(itask, member)) {
			return false;
		}
		CollaberTask task = (CollaberTask) itask;
		CollaberTask parent = (CollaberTask) itask.getParentTask();
		parent.moveDown(task);
		// send the sync command
		obj.startTransaction();
		if (sendNotification) {
			Command cmd = new Command(getIdentityMember().getID(), MOVED_DOWN,
					itask.getID(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
		}
		parent.saveChanges();
		save(obj, space);
		obj.commitTransaction();
		fireTaskListener(task, TASK_MODIFIED, null,
				getSpace().getIdentityContact());
		notifyModification(TASKS, member.getContact());
		return true;
	}

	/**
	 * Moves the given task up.
	 * 
	 * @param itask
	 *            Task to be moved up.
	 * @param member
	 *            IMember who will move up.
	 * @return true if moving up is successful.
	 */
	public synchronized boolean moveUp(ITask itask, IMember member,
			boolean sendNotification) {
		if (!canMoveUp(itask, member)) {
			return false;
		}
		CollaberTask task = (CollaberTask) itask;
		CollaberTask parent = (CollaberTask) itask.getParentTask();
		parent.moveUp(task);
		// send the sync command
		obj.startTransaction();
		if (sendNotification) {
			Command cmd = new Command(getIdentityMember().getID(), MOVED_UP,
					itask.getID(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
		}
		parent.saveChanges();
		save(obj, space);
		obj.commitTransaction();
		fireTaskListener(task, TASK_MODIFIED, null,
				getSpace().getIdentityContact());
		notifyModification(TASKS, member.getContact());
		return true;

	}

	/**
	 * Gets the sub-tasks of a task.
	 * 
	 * @param task
	 *            Task whose sub-tasks are to be fetched.
	 * @return List of sub-tasks.
	 */
	private CollaberTask[] getChildren(CollaberTask task) {
		ArrayList<CollaberTask> children = new ArrayList<CollaberTask>();
		for (CollaberTask each : allTasks) {
			if (task == each.getParentTask()) {
				children.add(each);
			}
		}
		// Siblings in their stored order, whatever order allTasks is in.
		children.sort(Comparator.comparingInt(CollaberTask::getTaskOrder));
		return children.toArray(new CollaberTask[children.size()]);
	}

	/**
	 * Moves the given task down with the local member.
	 * 
	 * @param task
	 *            Task to be moved down
	 * @return true if moving down is successful.
	 * @throws InsufficientPermissionException
	 *             If permissions are not sufficient.
	 */
	public boolean moveDown(ITask task) throws InsufficientPermissionException {
		return moveDown(task, getIdentityMember(), true);
	}

	/**
	 * Moves the given task up with the local member.
	 * 
	 * @param task
	 *            Task to be moved up.
	 * @return true if moving up is successful.
	 * @throws InsufficientPermissionException
	 *             If permissions are not sufficient.
	 */
	public boolean moveUp(ITask task) throws InsufficientPermissionException {
		return moveUp(task, getIdentityMember(), true);
	}

	/**
	 * Demotes the given task with the local member.
	 * 
	 * @param itask
	 *            Task to be demoted.
	 * @return newTask after demotion.
	 * @throws InsufficientPermissionException
	 *             If permissions are not sufficient.
	 */
	public synchronized ITask demote(ITask itask)
			throws InsufficientPermissionException {
		if (!canDemote(itask)) {
			return null;
		}
		CollaberTask task = (CollaberTask) itask;

		ITask[] subTasks = getChildren(task.getParentTask());
		int nOrder = task.getTaskOrder();
		// The sibling just above becomes the new parent. canDemote has already rejected order 0,
		// so nOrder - 1 is never negative.
		CollaberTask newParent = (CollaberTask) subTasks[nOrder - 1];

		// Demotion builds a fresh copy under the new parent instead of moving the task. The result
		// has a new ID, and the original's deletion and the copy's addition are sent as separate
		// commands.
		CollaberTask newTask = createTask(newParent, task.getName(),
				task.getDescription(), task.getAssignedTo(),
				task.getStartDate(), task.getDuration(), task.getStatus(),
				task.getPriority(), task.getPredecessors(),
				task.getAttachments());

		// Hide settings are read before deleteTask, because the original is removed from the tool
		// there. They are applied only after addTask, so the new task is already registered when
		// they are set.
		IMember[] hideFromMembers = task.getHideFromMembers();
		IRole[] hideFromRoles = task.getHideFromRoles();

		deleteTask(task);
		addTask(newTask, newParent);

		for (IMember each : hideFromMembers) {
			newTask.hideFrom(each);
		}
		for (IRole each : hideFromRoles) {
			newTask.hideFrom(each);
		}

		fireTaskListener(newTask, TASK_MODIFIED, null, getSpace()
				.getIdentityContact());
		notifyModification(TASKS, getIdentityMember().getContact());

		return newTask;
	}

	/**
	 * Promotes the given task with the local member.
	 * 
	 * @param itask
	 *            Task to be promoted.
	 * @return newTask after promoting.
	 * @throws InsufficientPermissionException
	 *             If permissions are not sufficient.
	 */
	public synchronized ITask promote(ITask itask)
			throws InsufficientPermissionException {
		if (!canPromote(itask)) {
			return null;
		}
		CollaberTask parent = (CollaberTask) itask.getParentTask();
		CollaberTask superParent = parent.getParentTask();

		// Promotion, like demotion, replaces the task with a copy. Here it goes under the
		// grandparent. canPromote ensures the parent is not the root, so superParent is non-null.
		CollaberTask newTask = createTask(superParent, itask.getName(),
				itask.getDescription(), itask.getAssignedTo(), itask
						.getStartDate(), itask.getDuration(), itask.getStatus(),
				itask.getPriority(), itask.getPredecessors(), itask
						.getAttachments());

		IMember[] hideFromMembers = itask.getHideFromMembers();
		IRole[] hideFromRoles = itask.getHideFromRoles();

		deleteTask(itask);
		addTask(newTask, superParent);

		for (IMember each : hideFromMembers) {
			newTask.hideFrom(each);
		}
		for (IRole each : hideFromRoles) {
			newTask.hideFrom(each);
		}

		fireTaskListener(newTask, TASK_MODIFIED, null, getSpace()
				.getIdentityContact());
		notifyModification(TASKS, getIdentityMember().getContact());
		return newTask;
	}

	/**
	 * Returns the root task of this tool.
	 * 
	 * @return ITask.
	 */
	public CollaberTask getRootTask() {
		if (!isTaskItemsLoaded) {
			loadItems();
		}
		return rootTask;
	}

	/**
	 * Gets the task for the given id.
	 * 
	 * @param id
	 *            Task unique id.
	 * @return ITask.
	 */
	public CollaberTask getTask(String id) {
		loadItems();
		for (CollaberTask task : allTasks) {
			if (task.getID().equals(id)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Gets the TaskTool name.
	 * 
	 * @return Name of the TaskTool.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Checks weather the target is present in predecessor tree.
	 * 
	 * @param task
	 *            Task.
	 * @param target
	 *            Task to be looked for.
	 * @param checkParents
	 * @param checkOtherWay
	 * @return true if present.
	 */
	public boolean isInPrecedorList(ITask task, ITask target,
			boolean checkParents, boolean checkOtherWay) {
		if (checkParents) {
			ITask parent = task.getParentTask();
			// A parent directly counts as a match. The parent's chain is then searched with the
			// reverse check enabled.
			if (parent != null && parent == target) {
				return true;
			}
			if (parent != null
					&& isInPrecedorList(parent, target, checkParents, true)) {
				return true;
			}
		}

		for (ITask eachTask : task.getPredecessors()) {
			if (eachTask == target) {
				return true;
			}
			if (isInPrecedorList(eachTask, target, checkParents, false)) {
				return true;
			}
		}
		// The reverse search looks for task among target's predecessors, with parents ignored and
		// no further reversal, so it cannot loop back.
		if (checkOtherWay) {
			return isInPrecedorList(target, task, false, false);
		}
		return false;

	}

	/**
	 * Marks the task as already read by the Current member
	 */
	public void markChildrenRead() {
		rootTask.setRead(true);
	}

	public void toolObjectModified(ITask task, String property,
			IContact contact) {
		Object[] list = taskListener.getListeners();
		for (int i = 0; i < list.length; i++) {
			ITaskToolListener listener = (ITaskToolListener) list[i];
			listener.taskModified(task, property, contact);
		}

		notifyModification(TASKS, contact);
	}

	/**
	 * Deletes the attachments of the given task from the document store.
	 * 
	 */
	public void deleteAttachments(ITask task) {
		IDocumentStore store = getSpace().getDocumentStore();
		if (task != null) {
			for (IAttachment attachment : task.getAttachments()) {
				try {
					// A failed delete is printed and skipped, so the remaining attachments are
					// still tried.
					store.deleteAttachment(attachment);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void deleteToolData() {
		loadItems();
		for (ITask task : allTasks) {
			deleteAttachments(task);// Deleting the attachments
		}
	}

	/**
	 * Imports the task details.
	 * 
	 * @param file
	 *            Path of the imported task xml.
	 * @param task
	 * @param importOptions
	 *            Import options.
	 * @param assignToOption
	 *            true if the tasks are assigned according to the file. false if
	 *            we should assign to selected member.
	 * @param importStatus
	 *            true if the task status is same as the import data.
	 * @throws IOException
	 *             If we can't read the file.
	 */
	public void importTasks(String file, ITask task, int importOptions,
			boolean assignToOption, boolean importStatus) throws IOException {
		loadItems();
		FileInputStream fis = new FileInputStream(file);
		XStream xstream = new XStream();
		((CompositeClassLoader) xstream.getClassLoader()).add(this.getClass()
				.getClassLoader());
		// Deny every type first, then allow only what the import format needs: null, primitives,
		// arrays, any Collection, TaskDetails, String and Date. Without this first line XStream
		// would create any class named in the file.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { TaskDetails.class, String.class,
				Date.class });
		TaskDetails taskDetails = (TaskDetails) xstream.fromXML(fis);
		// Option 1 imports the file's tree as children of the given task. Option 2 imports it as
		// siblings, under the task's parent, or under the task itself when it has no parent.
		// Option 3 overwrites the given task with the top node and puts the file's sub-tasks
		// beneath it. Any other value imports nothing but still notifies listeners.
		if (importOptions == 1) {
			importTaskData(taskDetails, task, assignToOption, importStatus,
					false);
		} else if (importOptions == 2) {
			ITask newTaskParent = task.getParentTask();
			if (newTaskParent == null) {
				importTaskData(taskDetails, task, assignToOption, importStatus,
						false);
			} else {
				importTaskData(taskDetails, newTaskParent, assignToOption,
						importStatus, false);
			}
		} else if (importOptions == 3) {
			importTaskData(taskDetails, task, assignToOption, importStatus,
					true);
		}
		// Listeners and the space are told once, after the whole tree has been imported.
		toolObjectModified(task, TASKS, getSpace().getIdentityContact());
	}

	/**
	 * Creates new task in its parent task for the each node using the details
	 * in taskDetails.
	 * 
	 * @param taskDetails
	 *            TaskDetails that holds the import details.
	 * @param task
	 *            Parent task.
	 * @param assignToOption
	 *            true if the tasks are assigned according to the file. false if
	 *            we should assign to selected member.
	 * @param importStatus
	 *            true if the task status is same as the import data.
	 * @param top
	 *            true if the details update the given task itself.
	 * 
	 */
	public void importTaskData(TaskDetails taskDetails, ITask task,
			boolean assignToOption, boolean importStatus, boolean top) {
		IMember member = null;
		int status = 0;
		if (assignToOption) {
			// The file's assignTo is looked up as a member ID. If no member matches, the task is
			// created unassigned.
			member = space.getMember(taskDetails.assignTo);
		}
		if (importStatus) {
			status = taskDetails.status;
		}
		ITask newTask = null;
		if (!top) {
			// A permission failure is printed, and newTask stays null. The sub-tasks below are
			// then passed a null parent.
			try {
				newTask = createTask(task, taskDetails.name,
						taskDetails.taskDescription, member,
						taskDetails.startDate, taskDetails.duration, status,
						taskDetails.priority, new ITask[] {}, new File[] {});
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		} else {
			// When assignment or status is not imported, it is cleared in the details before
			// updateTask, so the file's values are not applied.
			if (!assignToOption) {
				taskDetails.assignTo = "";
			}
			if (!importStatus) {
				taskDetails.status = 0;
			}
			((CollaberTask) task).updateTask(taskDetails);
			newTask = task;
			// Only the topmost node updates the existing task. Recursion continues with top false,
			// so every deeper node becomes a new sub-task.
			top = false;
		}
		if (taskDetails.subTasks != null) {
			for (TaskDetails taskdts : taskDetails.subTasks) {
				importTaskData(taskdts, newTask, assignToOption, importStatus,
						top);
			}
		}
	}

	/**
	 * Gets the IMigrator for Migration purpose.
	 * 
	 * @return IMigrator.
	 */
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	/**
	 * Gets the version of the Task Tool.
	 */
	@Override
	public int getVersion() {
		// The version is the same as the base tool's.
		return super.getVersion() + 0;
	}

	/**
	 * This method processes the received commands coming from the client.
	 * 
	 * @return true if this command is processed in this method, otherwise
	 *         false.
	 */
	public boolean processCommand(Command data, IMember clientMember) {
		// The base tool handles its own commands first. Only unhandled ones reach the task switch.
		if (super.processCommand(data, clientMember)) {
			return true;
		}
		// Tasks must be loaded before any ID lookup below.
		loadItems();
		switch (data.command) {
		case TASK_DELETED:
			try {
				processTaskDelete(data, clientMember);
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
			break;
		case TASK_DATA:
			LOG.info("Task data from " + clientMember);
			String taskID = data.arg1;

			CollaberTask task = getTask(taskID);
			if (task == null) {
				LOG.info("Required task not found while processing task data");
				// False is returned for a missing task or payload, so the command counts as not
				// processed.
				return false;
			}

			if (data.next == null) {
				LOG.info("Task event command is null while processing task data");
				return false;
			}

			// The nested command carries the task-level change and is handed to that task.
			task.processCommand((Command) data.next, clientMember);
			break;
		case TASK_ADDED:
			processNewTask(data, clientMember);
			break;
		case MOVED_UP:
			task = getTask(data.arg1);
			if (task != null) {
				LOG.info("Task with id:" + task.getID() + "moved down up "
						+ clientMember);
				// Moves received from another client pass false, so they are applied and saved but
				// not sent back out again.
				moveUp(task, clientMember, false);
			}
			break;
		case MOVED_DOWN:
			task = getTask(data.arg1);
			if (task != null) {
				LOG.info("Task with id:" + task.getID() + "moved down by "
						+ clientMember);
				moveDown(task, clientMember, false);
			}
			break;
		case TASK_MODIFIED:
			LOG.info("Task modified in " + name + "by " + clientMember);
			task = getTask(data.arg1);
			if (task != null) {
				task.processCommand((Command) data.next, clientMember);
			} else {
				LOG.info("required task not found while processing Modify task");
			}
			// Any remote modification marks the tool unread, even when the task was not found.
			setRead(false);
			break;
		default:
			return false;

		}
		return true;
	}

	/**
	 * Copying objects from another tool is not supported; does nothing.
	 */
	public void copyObjectsFrom(ITool tool) {
	}

	public synchronized ITask copyTask(ITask task, ITask parent) {
		IContact assignedTo = task.getAssignedTo();
		// An assignee who is not a member of this space is dropped, so the copy is unassigned.
		if (assignedTo != null && space.getMember(assignedTo.getID()) == null) {
			assignedTo = null;
		}
		CollaberTask newTask = new CollaberTask(this, parent,
				task.getName(), task.getDescription(), assignedTo,
				task.getStartDate(), task.getDuration(), task.getStatus(),
				task.getPriority(), new ITask[0], null);
		addTask(newTask, (CollaberTask) parent);
		return newTask;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		loadItems();
		switch (cmd.command) {
		case TASK_DATA:
			CollaberTask task = getTask(cmd.arg1);
			if (task != null) {
				// The payload comes from the task itself, for the requesting member and version.
				return task.getCommand(cmd.memberID, cmd.version);
			}
			break;
		case TASK_ADDED:
			task = getTask(cmd.arg1);
			if (task != null) {
				return new TaskInfo(task);
			}

		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		if (sender instanceof ITask) {
			// Any change raised by a task is sent as TASK_DATA keyed by that task's ID.
			// processCommand routes it back to the same task.
			command.command = TASK_DATA;
			command.arg1 = ((ITask) sender).getID();
		}
	}

	/**
	 * Returns all the tasks of this tool.
	 * 
	 * @return array of tasks.
	 */
	public CollaberTask[] getTasks() {
		return this.allTasks.toArray(new CollaberTask[allTasks.size()]);
	}

	/**
	 * Returns all the tasks of this tool.
	 * 
	 * @return array of tasks.
	 */
	public CollaberTask[] getAllTasks() {
		return this.allTasks.toArray(new CollaberTask[allTasks.size()]);
	}

	@Override
	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	@Override
	public void objectHidden(IHideableObject object, boolean local) {
		fireTaskListener((ITask) object, TASK_DELETED, null,
				getIdentityMember().getContact());
	}

	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		fireTaskListener((ITask) object, TASK_ADDED, null,
				getIdentityMember().getContact());
	}

	@Override
	public void setShowHiddenObjects(boolean val) {
		// Unchanged values return early, so listeners are not sent the same adds or removals
		// twice.
		if (showHiddenObjects == val) {
			return;
		}
		showHiddenObjects = val;
		// Tasks hidden from this member are reported as added when hidden objects are shown, and
		// as deleted when they are hidden again.
		if (showHiddenObjects) {
			for (ITask task : allTasks) {
				if (task.isHiddenFromMe()) {
					fireTaskListener(task, TASK_ADDED, null,
							getIdentityMember().getContact());
				}
			}
		} else {
			for (ITask task : allTasks) {
				if (task.isHiddenFromMe()) {
					fireTaskListener(task, TASK_DELETED, null,
							getIdentityMember().getContact());
				}
			}
		}
	}
}
