/*
 * Represents one task in a workspace task tree, with its schedule, assignee, predecessors,
 * attachments and ordered subtasks. A task is built in one of four ways: from user input, from a
 * received TaskInfo, from a TaskDataArchive, or empty and then filled by load from a saved object.
 * After load, predecessor ids are resolved by realizePredecessors and parents by loadParent or
 * updateParentTask. Broadcast edits record a Command in a transaction on the inherited obj, send
 * it through the TaskTool, save and notify the tool. Remote commands arrive through
 * processCommand, and childrenUpdated rolls status, priority and duration up the parent chain.
 */
package com.norbero.collaber.workspace.taskmanager.internal;

import com.thoughtworks.xstream.XStream;
import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.taskmanager.internal.migrator.Migrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Comparable orders tasks by taskOrder, so sorting a subtask list puts it in display order; clone
 * is a shallow field copy.
 */
public class CollaberTask extends ExtendableSpaceObject implements ITask,
		Comparable, Cloneable {
	@Override
	protected CollaberTask clone() {
		try {
			// Object.clone copies fields only, so the copy shares the same predecessor, attachment
			// and subtask ArrayList instances with this task.
			return (CollaberTask) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Column names that create declares and that load and save read and write; each name must
	 * match across all three methods.
	 */
	private static final String ID = "taskId";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String START_DATE = "startDate";
	private static final String ACTUAL_START_DATE = "actualStartDate";
	private static final String DURATION = "duration";
	private static final String FINISH_DATE = "actualFinishedDate";
	private static final String PRIORITY = "priority";
	private static final String ASSIGN_TO = "assignTo";
	private static final String STATUS = "status";
	private static final String ATTACHMENTS_ID = "attachmentsId";
	private static final String PREDECESSORS = "predecessors";
	private static final String TASK_ORDER = "taskOrder";

	private TaskTool tool;

	private String name;
	private String id;
	private int duration;
	private int priority;
	private Date startDate;
	private int status;
	private Date actualStartDate;
	private Date finishDate;
	private IDocumentStore store;

	/**
	 * Resolved predecessor tasks; after load they stay empty until realizePredecessors turns
	 * predecessorNameList into task objects.
	 */
	private ArrayList<ITask> predecessors = new ArrayList<ITask>();
	private ArrayList<IAttachment> attachments = new ArrayList<IAttachment>();
	private IContact assignTo;
	private CollaberTask parentTask;
	private String parentId;
	/**
	 * Direct children kept in taskOrder sequence; moveUp, moveDown and removeSubTask use a child's
	 * taskOrder as its index in this list, so the two must agree.
	 */
	private ArrayList<CollaberTask> subTasks = new ArrayList<CollaberTask>();
	private String description;
	private ICollaberWorkSpace space;
	/**
	 * Zero-based position among the parent's children; a root task uses 0, and a new child takes
	 * the parent's current child count, e.g. a third child gets 2.
	 */
	private int taskOrder;
	private String predecessorNameList = "";
	/**
	 * Command codes this class sends and recognises in processCommand and getCommandData;
	 * processCommand returns false for any other code the superclass does not handle.
	 */
	private static final short ATTACHMENT_ADDED = 201;
	private static final short ATTACHMENT_DELETED = 202;
	private static final short DATA_MODIFIED = 203;
	private static final String PARENT_ID = "parentID";
	private Logger LOG = Logger.getLogger(CollaberTask.class);

	/**
	 * Minimal constructor used before load fills the fields from a saved object; id, name and
	 * dates stay null until load sets them.
	 */
	public CollaberTask(TaskTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
		this.space = (ICollaberWorkSpace) tool.getSpace();
		this.store = tool.getSpace().getDocumentStore();
	}

	/**
	 * Create a task manager task.
	 * 
	 * @param parentTask
	 *            Parent task.
	 * @param name
	 *            Name of the task
	 * @param description
	 *            Description of the task
	 * @param assignTo
	 *            Assigned to
	 * @param startDate
	 *            Start date of the task
	 * @param duration
	 *            Expected duration (days)
	 * @param status
	 *            Task status
	 * @param priority
	 *            Priority of the task
	 * @param initialPredecessors
	 *            Precedor list
	 * @param attachments
	 *            Task files (can null)
	 */
	public CollaberTask(TaskTool tool, ITask parentTask, String name,
			String description, IContact assignTo, Date startDate,
			int duration, int status, int priority,
			ITask[] initialPredecessors, File[] attachments) {
		super(tool.getSpace(), true);
		// Each task built through this constructor gets a new id from SecureUtils.
		this.id = SecureUtils.createID();
		this.tool = tool;
		this.space = (ICollaberWorkSpace) tool.getSpace();
		this.store = tool.getSpace().getDocumentStore();
		this.parentTask = (CollaberTask) parentTask;
		if (parentTask != null)
			this.parentId = parentTask.getID();
		this.name = name;
		this.description = description;
		// When no assignee is given, a root task defaults to the current identity's contact, while
		// a subtask stays unassigned.
		if (assignTo == null) {
			if (parentTask == null) {
				this.assignTo = tool.getIdentityMember().getContact();
			} else {
				this.assignTo = null;
			}
		} else
			this.assignTo = (assignTo);
		this.startDate = startDate;
		this.actualStartDate = startDate;
		this.duration = duration;
		this.status = status;
		this.priority = priority;

		// The finish date is the start date plus duration calendar days, e.g. start on the 10th
		// with duration 5 gives the 15th; startDate must be non-null, because Calendar.setTime
		// dereferences it.
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		c.add(Calendar.DATE, duration);
		this.finishDate = c.getTime();

		// Null entries are skipped, and so is any task for which tool.isInPrecedorList(this, task,
		// true, true) returns true; the array itself must be non-null, though it may be empty.
		for (ITask task : initialPredecessors) {
			if ((task != null)
					&& (tool.isInPrecedorList(this, task, true, true) == false)) {
				predecessors.add(task);
			}
		}

		// Each file is stored through the document store and the returned attachment is kept; a
		// null array means no attachments.
		if (attachments != null) {

			for (File file : attachments) {
				IAttachment attachment = store.createDocument(file);
				this.attachments.add(attachment);
			}

		}

		// The task is placed after the parent's existing children, e.g. with two children already
		// it gets order 2; this constructor does not add itself to the parent's subTasks.
		if (parentTask == null) {
			this.taskOrder = 0;
		} else {
			this.taskOrder = this.parentTask.getSubTasksCount();
		}

	}

	/**
	 * Rebuilds a task from a received TaskInfo; the parent, predecessors and assignee are looked
	 * up by id at construction time, so a parent registered later is only picked up by
	 * updateParentTask or loadParent.
	 */
	public CollaberTask(TaskTool taskManagerTool, TaskInfo event) {
		super(taskManagerTool.getSpace(), event);
		this.tool = taskManagerTool;
		this.space = (ICollaberWorkSpace) taskManagerTool.getSpace();
		this.store = taskManagerTool.getSpace().getDocumentStore();
		this.parentTask = taskManagerTool.getTask(event.parentTaskId);
		this.parentId = event.parentTaskId;
		this.id = event.taskId;
		this.name = event.name;
		this.description = event.description;
		this.assignTo = taskManagerTool.getSpace().getIdentity()
				.getContact(event.assignTo);
		this.startDate = event.startDate;
		this.actualStartDate = event.actualStartDate;
		this.duration = event.duration;
		this.priority = event.priority;
		this.status = event.status;

		Calendar c = Calendar.getInstance();
		c.setTime(this.startDate);
		c.add(Calendar.DATE, this.duration);
		this.finishDate = c.getTime();

		String predecessorNames = event.predecessors;
		// Predecessor ids are joined by commas, and split drops trailing empty strings, so "a,b,"
		// yields a and b; a string with no comma adds nothing.
		if (predecessorNames.indexOf(',') != -1) {
			String[] predecessorIds = predecessorNames.split(",");
			for (int i = 0; i < predecessorIds.length; i++) {
				this.predecessors.add(taskManagerTool
						.getTask(predecessorIds[i]));
			}
		}

		for (IAttachment attachment : event.attachments) {
			this.attachments.add(attachment);
		}

		this.taskOrder = event.taskOrder;
		// A task that arrives this way is marked unread for the local user.
		this.isRead = false;
	}

	/**
	 * Re-resolves the parent by id and recurses through every subtask, then resets taskOrder to
	 * the new parent's current child count, or 0 for a root.
	 */
	public void updateParentTask() {
		this.parentTask = tool.getTask(parentId);
		for (CollaberTask subTask : subTasks) {
			subTask.updateParentTask();
		}
		if (parentTask == null) {
			this.taskOrder = 0;
		} else {
			taskOrder = parentTask.getSubTasksCount();
		}
	}

	/**
	 * Same as updateParentTask but keeps this task's stored taskOrder; its subtasks still go
	 * through updateParentTask and so get their order recomputed.
	 */
	public void loadParent() {
		this.parentTask = tool.getTask(parentId);
		for (CollaberTask subTask : subTasks) {
			subTask.updateParentTask();
		}
	}

	/**
	 * Rebuilds a task from an archive; the parent, predecessors and assignee are resolved by id
	 * through the tool and identity.
	 */
	public CollaberTask(TaskTool tool, TaskDataArchive taskArchive,
			ITask rootTask) {
		super(tool.getSpace(), taskArchive);
		this.tool = tool;
		this.space = (ICollaberWorkSpace) tool.getSpace();
		this.store = tool.getSpace().getDocumentStore();
		this.id = taskArchive.taskId;
		this.name = taskArchive.name;
		this.parentTask = tool.getTask(taskArchive.parentTaskId);
		this.parentId = taskArchive.parentTaskId;
		this.description = taskArchive.description;
		for (IAttachment attachment : taskArchive.attachments) {
			this.attachments.add(attachment);
		}

		String predecessor = taskArchive.predecessors;
		// StringTokenizer skips empty tokens, so a trailing comma as in "a,b," still yields
		// exactly a and b, and a single id with no comma is also read.
		StringTokenizer tokens = new StringTokenizer(predecessor, ",");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			this.predecessors.add(tool.getTask(token));
		}
		this.startDate = taskArchive.startDate;
		this.actualStartDate = taskArchive.actualStartDate;
		if (taskArchive.assignTo == null) {
			this.assignTo = null;
		} else {
			this.assignTo = tool.getSpace().getIdentity()
					.getContact(taskArchive.assignTo);
		}
		this.duration = taskArchive.duration;
		this.priority = taskArchive.priority;
		this.status = taskArchive.status;
		this.taskOrder = taskArchive.taskOrder;

		Calendar c = Calendar.getInstance();
		c.setTime(this.startDate);
		c.add(Calendar.DATE, this.duration);
		this.finishDate = c.getTime();
	}

	/**
	 * Extend this object.
	 * 
	 * @param data
	 *            Data to send.
	 * @param priority
	 *            Priority for sending.
	 * @return True if successful.
	 */
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		TaskData taskData = new TaskData(this, (short) 32767);
		taskData.next = data;
		return true;
	}

	/**
	 * Add an the attachment.
	 * 
	 * @param file
	 *            File to add.
	 * @return The new attachment, or null if this person does not have
	 *         permission to modify this object.
	 */
	public IAttachment addAttachments(File file) {
		// Without modify permission nothing is stored and null is returned.
		if (checkModifyTaskPermission()) {
			IAttachment attachment = store.createDocument(file);
			// Add.
			attachments.add(attachment);
			attachment.incrementUseCount();
			// Recording, sending and saving happen between startTransaction and commitTransaction
			// on obj; cmd.next carries the attachment object itself, and arg1 carries its id.
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					ATTACHMENT_ADDED, attachment.getID(), null);
			cmd.next = attachment;
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			save(obj, tool);
			obj.commitTransaction();
			notifyModification("content",
					getTool().getSpace().getIdentityContact());
			// Return the attachment.
			return attachment;
		} else {
			return null;
		}
	}

	public boolean checkModifyPermission() {
		return checkModifyPermission(tool.getSpace().getIdentityMember());
	}

	/**
	 * Editing is allowed with the edit-any permission, or when the member owns the task and also
	 * holds edit-own.
	 */
	private boolean checkModifyPermission(IMember mem) {
		if (tool.getPermission("PERMISSION_EDIT_ANY_TASK").check(mem)
				|| (isOwner(mem) && tool.getPermission(
						"PERMISSION_EDIT_OWN_TASK").check(mem))) {
			return true;
		}
		return false;
	}

	/**
	 * Widens checkModifyPermission: the current assignee who holds the edit-assigned permission
	 * may also modify; contacts are compared by reference.
	 */
	private boolean checkModifyTaskPermission() {
		IMember identityMember = getIdentityMember();
		boolean modifyPermission = checkModifyPermission();
		modifyPermission |= (identityMember.getContact() == assignTo)
				&& (tool.getPermission("PERMISSION_EDIT_ASSIGNED_TASK")
						.check(identityMember));
		return modifyPermission;
	}

	/**
	 * Widens the check once more, for status only: an assignee with the edit-assigned-status
	 * permission may change status without other edit rights.
	 */
	private boolean checkModifyAssignedTaskStatus() {
		IMember identityMember = getIdentityMember();
		boolean modifyPermission = checkModifyTaskPermission();
		modifyPermission |= (identityMember.getContact() == assignTo)
				&& (tool.getPermission(
						"PERMISSION_EDIT_ASSIGNED_TASK_STATUS").check(
						identityMember));
		return modifyPermission;
	}

	/**
	 * Get the actual (modified/real) start date of this task.
	 * 
	 * @return Date object.
	 */
	public Date getActualStartDate() {
		return actualStartDate;
	}

	public Date getActualFinishedDate() {
		return finishDate;
	}

	/**
	 * Get the current assigned to value.
	 * 
	 * @return User to whome the work task is assigned to.
	 */
	public IContact getAssignedTo() {
		if (assignTo != null) {
			return assignTo;
		}
		return null;
	}

	/**
	 * Returns a newly allocated array each call, so changing the array leaves the internal list as
	 * it was.
	 */
	public IAttachment[] getAttachments() {
		IAttachment[] classFiles = attachments
				.toArray(new IAttachment[attachments.size()]);
		return (classFiles);
	}

	/**
	 * Get a particular attachment given its ID.
	 * 
	 * @param id
	 *            Attachment ID.
	 * @return The IAttachment object associated with the ID. NULL if the
	 *         attachment ID could not be found.
	 */
	private IAttachment getAttachment(String id) {
		// Process.
		for (IAttachment at : attachments) {
			if (at.getID().equals(id)) {
				return at;
			}
		}
		// Not found.
		return null;
	}

	/**
	 * Get the duration of this task.
	 * 
	 * @return Duration in days.
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Get the name of the task.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get list of predecessor items for this task.
	 * 
	 * @return List of tasks that have to be completed before this task can
	 *         start.
	 */

	public ITask[] getPredecessors() {
		ITask[] predessors = predecessors.toArray(new ITask[predecessors.size()]);
		return (predessors);
	}

	/**
	 * Get the priority of this task.
	 * 
	 * @return Priority value.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Get start date for the task.
	 * 
	 * @return Start date.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Get status value for this task.
	 * 
	 * @return Status value.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Deletes from the document store, removes the attachment locally, then broadcasts
	 * ATTACHMENT_DELETED with only the id in arg1; receivers look up that id in their own list.
	 * Without permission it returns silently.
	 */
	public void removeAttachment(IAttachment attachment)
			throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			// Delete.
			store.deleteAttachment(attachment);
			attachments.remove(attachment);

			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					ATTACHMENT_DELETED, attachment.getID(), null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			save(obj, tool);
			obj.commitTransaction();
			notifyModification("content",
					getTool().getSpace().getIdentityContact());
		}
	}

	/**
	 * This setter and those like it change only the field; nothing is saved or sent until save or
	 * saveChanges runs.
	 */
	public void setActualStartDate(Date actualStartDate)
			throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			this.actualStartDate = actualStartDate;
		} else {
			throw new InsufficientPermissionException();
		}
	}

	public ITaskTool getTool() {
		return tool;
	}

	/**
	 * Without permission the call is ignored, whereas setName and most other setters throw.
	 */
	public void setDuration(int days) {
		if (checkModifyTaskPermission()) {
			this.duration = days;
		}
	}

	/**
	 * Persists the current fields through obj without recording or sending any command.
	 */
	public void saveChanges() {
		save(obj, tool);
	}

	// save the Task
	public synchronized void save() {

		if (parentTask != null) {
			parentTask.childrenUpdated();
		}
		// The event is built after the parent roll-up and carries the fields that processCommand's
		// DATA_MODIFIED branch copies on receivers.
		TaskModifiedEvent event = new TaskModifiedEvent(this);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), DATA_MODIFIED,
				null, null);
		cmd.next = event;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		save(obj, tool);
		obj.commitTransaction();
		notifyModification("content",
				getTool().getSpace().getIdentityContact());
	}

	public void setName(String name) throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			this.name = name;
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * Replaces the whole list, keeping each task for which isInPrecedorList returns false; unlike
	 * the full constructor, null entries are not filtered out.
	 */
	public void setPredecessors(ITask[] tasks) {
		if (checkModifyTaskPermission()) {
			predecessors.clear();
			for (ITask task : tasks) {
				if (tool.isInPrecedorList(this, task, true, true) == false) {
					predecessors.add(task);
				}
			}
		}
	}

	public void setPriority(int priority) throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			this.priority = priority;
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * finishDate is not recomputed here; updateFinish recalculates it from startDate only when a
	 * child's longer duration raises this task's duration.
	 */
	public void setStartDate(Date startDate)
			throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			this.startDate = startDate;
		} else {
			throw new InsufficientPermissionException();
		}
	}

	public void setActualFinishedDate(Date finishedDate)
			throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			this.finishDate = finishedDate;
		} else {
			throw new InsufficientPermissionException();
		}
	}

	public void setStatus(int status) throws InsufficientPermissionException {
		// Status uses the widest permission check; without permission it returns silently instead
		// of throwing.
		if (checkModifyAssignedTaskStatus()) {
			this.status = status;
		}
	}

	/**
	 * Get name of this object.
	 * 
	 * @return String.
	 */
	@Override
	public String toString() {
		return (getName());
	}

	/**
	 * Stores the member's contact; a null member clears the assignee.
	 */
	public void assignTo(IMember member)
			throws InsufficientPermissionException {
		if (checkModifyTaskPermission()) {
			if (member != null) {
				this.assignTo = (member.getContact());
			} else {
				this.assignTo = null;
			}
		} else {
			throw new InsufficientPermissionException();
		}
	}

	/**
	 * Looks up the parent by parentId on each call instead of returning the cached parentTask
	 * field.
	 */
	public CollaberTask getParentTask() {
		return tool.getTask(parentId);
	}

	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	public String getParentTaskId() {
		return parentId;
	}

	/**
	 * Visible children: tasks with isHidden set are always left out, and tasks hidden only from
	 * this user are left out unless the tool shows hidden objects. The first pass sizes the array
	 * by the same rules, e.g. 5 children with 1 hidden and 1 hidden-from-me, with show-hidden off,
	 * give 3; both passes must stay in step.
	 */
	public CollaberTask[] getSubTasks() {
		int hiddenCount = 0, hiddenCountLocal = 0;
		for (ITask task : subTasks) {
			if (task.isHidden()) {
				hiddenCount++;
			} else if (task.isHiddenFromMe()) {
				hiddenCountLocal++;
			}
		}
		CollaberTask[] ret = new CollaberTask[subTasks.size() - hiddenCount
				- (tool.getShowHiddenObjects() ? 0 : hiddenCountLocal)];
		int index = 0;
		for (CollaberTask task : subTasks) {
			if (task.isHidden()
					|| (tool.getShowHiddenObjects() == false && task
							.isHiddenFromMe())) {
			} else {
				ret[index++] = task;
			}
		}
		return ret;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc)
			throws InsufficientPermissionException {

		if (checkModifyTaskPermission()) {
			this.description = desc;
		} else {
			throw new InsufficientPermissionException();
		}
	}

	public String getID() {
		return id;
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		os.add(ID, (short) 4, null, 1, new int[] { 50 });
		os.add(PARENT_ID, (short) 4, null, 0, new int[] { 50 });
		os.add(NAME, (short) 18, null, 1, new int[0]);
		os.add(DESCRIPTION, (short) 18, null, 0, new int[0]);
		os.add(START_DATE, (short) 6, null, 1, new int[0]);
		os.add(ACTUAL_START_DATE, (short) 6, null, 0, new int[0]);
		os.add(FINISH_DATE, (short) 6, null, 0, new int[0]);
		os.add(DURATION, (short) 10, null, 0, new int[0]);
		os.add(PRIORITY, (short) 10, null, 0, new int[0]);
		os.add(ASSIGN_TO, (short) 4, null, 0, new int[] { 50 });
		os.add(STATUS, (short) 10, null, 0, new int[0]);
		os.add(ATTACHMENTS_ID, (short) 18, null, 0, new int[0]);
		os.add(PREDECESSORS, (short) 18, null, 0, new int[0]);
		os.add(TASK_ORDER, (short) 10, null, 1, new int[0]);
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		this.id = obj.getString(ID);
		this.parentId = obj.getString(PARENT_ID);
		this.name = obj.getString(NAME);
		this.description = obj.getString(DESCRIPTION);
		this.startDate = obj.getDate(START_DATE);
		this.actualStartDate = obj.getDate(ACTUAL_START_DATE);
		this.finishDate = obj.getDate(FINISH_DATE);
		this.duration = obj.getInt(DURATION);
		this.priority = obj.getInt(PRIORITY);
		String assignedTo = obj.getString(ASSIGN_TO);
		if (assignedTo == null) {
			this.assignTo = null;
		} else {
			this.assignTo = space.getIdentity().getContact(assignedTo);
		}
		this.status = obj.getInt(STATUS);
		// save writes ids each followed by a comma, so any non-empty list contains a comma, e.g.
		// "x,y," splits into x and y, which are resolved through the document store.
		String attachmentIds = obj.getString(ATTACHMENTS_ID);
		if (attachmentIds.indexOf(',') != -1) {
			String[] attachmentIdArray = attachmentIds.split(",");
			for (int i = 0; i < attachmentIdArray.length; i++) {
				attachments.add(store.getAttachment(attachmentIdArray[i]));
			}
		}
		this.predecessorNameList = obj.getString(PREDECESSORS);
		// Sorts the children by their taskOrder; this task's own taskOrder is read afterwards and
		// plays no part in the sort.
		sortTasks();
		this.taskOrder = obj.getInt(TASK_ORDER);
	}

	/**
	 * Rebuilds subTasks in compareTo order; Arrays.sort on objects is stable, so children with
	 * equal orders keep their relative positions.
	 */
	void sortTasks() {
		CollaberTask[] array = subTasks.toArray(new CollaberTask[0]);
		Arrays.sort(array);

		subTasks.clear();
		for (CollaberTask eachTask : array) {
			subTasks.add(eachTask);
		}

	}

	/**
	 * Resolves the id string from load into tasks through the tool, then recurses into the
	 * subtasks; it appends to predecessors, so it runs once, after every referenced task is
	 * registered.
	 */
	public void realizePredecessors() {
		if (predecessorNameList.indexOf(',') != -1) {
			String[] predecessorNames = predecessorNameList.split(",");
			for (int i = 0; i < predecessorNames.length; i++) {
				predecessors.add(tool.getTask(predecessorNames[i]));
			}
		}
		for (ITask task : subTasks) {
			((CollaberTask) task).realizePredecessors();
		}
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, id);
		obj.setString(PARENT_ID, parentId);
		obj.setString(NAME, name);
		obj.setString(DESCRIPTION, description);
		obj.setDate(START_DATE, startDate);
		obj.setDate(ACTUAL_START_DATE, actualStartDate);
		obj.setDate(FINISH_DATE, finishDate);
		obj.setInt(DURATION, duration);
		obj.setInt(PRIORITY, priority);
		obj.setString(ASSIGN_TO, assignTo == null ? null : assignTo.getID());
		obj.setInt(STATUS, status);
		StringBuffer attachmentBuffer = new StringBuffer();
		for (IAttachment attach : attachments) {
			attachmentBuffer.append(attach.getID());
			attachmentBuffer.append(",");
		}
		obj.setString(ATTACHMENTS_ID, attachmentBuffer.toString());
		StringBuffer predecessorBuffer = new StringBuffer();
		for (ITask task : predecessors) {
			predecessorBuffer.append(task.getID());
			predecessorBuffer.append(",");
		}
		obj.setString(PREDECESSORS, predecessorBuffer.toString());
		obj.setInt(TASK_ORDER, taskOrder);
		obj.commit();
	}

	@Override
	public IDataObject createChild(String name) {
		return super.createChild(name);
	}

	/**
	 * Appends a child, clears this task's own predecessors, recomputes the roll-up and persists
	 * when obj exists; the child's taskOrder is not set here.
	 */
	public void add(CollaberTask task) {
		subTasks.add(task);
		this.predecessors.clear();
		childrenUpdated();
		if (obj != null) {
			save(obj, tool);
		}
	}

	public void removeSubTask(ITask task) {
		removeSubTask(task, false);
	}

	/**
	 * Remove the task from subTask
	 * 
	 * @param task
	 */
	public void removeSubTask(ITask task, boolean fromRemote) {
		// Children after the removed one shift down a place, so each one from the removed task's
		// order onward is decremented, e.g. removing order 1 from 0,1,2,3 renumbers the old 2 and
		// 3 to 1 and 2. This task itself is not saved.
		if (subTasks.contains(task)) {
			subTasks.remove(task);

			for (int x = ((CollaberTask) task).getTaskOrder(); x < subTasks
					.size(); x++) {
				subTasks.get(x).decreaseOrder();
			}

			notifyModification("content",
					getTool().getSpace().getIdentityContact());
		}
	}

	public int getTaskOrder() {
		return taskOrder;
	}

	/**
	 * Writes the new order to obj and commits at once, so obj must already be set.
	 */
	public void decreaseOrder() {
		this.taskOrder--;
		obj.setInt(TASK_ORDER, taskOrder);
		obj.commit();
	}

	public void increaseOrder() {
		this.taskOrder++;
		obj.setInt(TASK_ORDER, taskOrder);
		obj.commit();
	}

	/**
	 * Changes only the in-memory value; unlike increaseOrder and decreaseOrder, nothing is written
	 * to obj.
	 */
	public void setTaskOrder(int i) {
		taskOrder = i;
	}

	/**
	 * A non-null parent sets both the id and the reference; a null parent clears only the
	 * reference and leaves parentId as it was.
	 */
	public void setParent(CollaberTask superParent) {
		if (superParent != null)
			this.parentId = superParent.getID();
		this.parentTask = superParent;

	}

	/**
	 * Duration becomes the larger of its own and each child's duration, so it never shrinks here;
	 * e.g. own 3 with children of 5 and 2 gives 5, and the finish date is recomputed. Returns
	 * whether the duration changed.
	 */
	public boolean updateFinish() {
		int duration = this.duration;
		for (ITask task : subTasks) {
			if (task.getDuration() > duration) {
				duration = task.getDuration();
			}
		}
		boolean modified = false;
		if (this.duration != duration) {
			modified = true;
			this.duration = duration;
			updateActualFinishDate();
		}
		return modified;
	}

	/**
	 * Goes through setActualFinishedDate, so the current identity's modify permission decides
	 * whether the new date is applied.
	 */
	private void updateActualFinishDate() {
		Calendar c;
		try {
			c = Calendar.getInstance();
			c.setTime(startDate);
			c.add(Calendar.DATE, duration);
			setActualFinishedDate(c.getTime());
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes status, priority and duration from the children; |= makes all three run. Only a
	 * change triggers a save and a recursion to the parent, so propagation stops at the first
	 * ancestor that is left unchanged.
	 */
	public void childrenUpdated() {
		boolean modified = updateStatus();
		modified |= updatePriority();
		modified |= updateFinish();
		if (modified) {
			if (obj != null) {
				save(obj, tool);
			}
			if (parentTask != null) {
				parentTask.childrenUpdated();
			}
		}
	}

	/**
	 * Priority becomes the highest child priority, starting from 0, so it can also drop, e.g.
	 * children with 2 and 4 set it to 4 even if it was 7.
	 */
	private boolean updatePriority() {
		int newPriority = 0;
		for (ITask task : subTasks) {
			if (task.getPriority() > newPriority) {
				newPriority = task.getPriority();
			}
		}
		if (priority != newPriority) {
			priority = newPriority;
			return true;
		}
		return false;
	}

	/**
	 * Status becomes the truncated integer mean of the child statuses, e.g. 100, 50 and 25 sum to
	 * 175, and 175 / 3 gives 58.
	 */
	private boolean updateStatus() {
		int total = 0;
		for (ITask task : subTasks) {
			total += task.getStatus();
		}
		int newStatus = total / subTasks.size();
		if (status != newStatus) {
			status = newStatus;
			return true;
		}
		return false;
	}

	/**
	 * Lower taskOrder sorts first; o is cast without a check, so it must be a CollaberTask.
	 */
	public int compareTo(Object o) {
		CollaberTask a = (CollaberTask) o;
		int aOrder = a.getTaskOrder();
		if (aOrder > taskOrder) {
			return -1;
		}
		if (aOrder < taskOrder) {
			return 1;
		}
		return 0;
	}

	public int getSubTasksCount() {
		return subTasks.size();
	}

	/**
	 * Swaps the child with the one above: both orders are adjusted and persisted, then the list
	 * positions are swapped to match. The child's taskOrder must be its list index and at least 1,
	 * since order 0 makes get(-1) throw.
	 */
	public void moveUp(CollaberTask task) {
		int nOldOrder = task.getTaskOrder();
		CollaberTask aboveTask = subTasks.get(nOldOrder - 1);

		task.decreaseOrder();
		aboveTask.increaseOrder();
		subTasks.remove(nOldOrder);
		subTasks.add(nOldOrder - 1, task);

		save(obj, tool);

	}

	/**
	 * Mirror of moveUp using the child below: removing at order+1 and reinserting at order lifts
	 * the lower child above. The task must not be the last, or get(order+1) throws.
	 */
	public void moveDown(CollaberTask task) {
		int nOldOrder = task.getTaskOrder();
		CollaberTask bellowTask = subTasks.get(nOldOrder + 1);

		task.increaseOrder();
		bellowTask.decreaseOrder();
		subTasks.remove(nOldOrder + 1);
		subTasks.add(nOldOrder, bellowTask);
		save(obj, tool);
	}

	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	/**
	 * Sets the read flag and persists it; marking read cascades to every subtask through setRead,
	 * while marking unread affects only this task.
	 */
	public void setReadIndirect(boolean read) {
		isRead = read;
		obj.setInt("isRead", read ? 1 : 0);
		obj.commit();

		if (read) {
			for (ITask subTask : subTasks) {
				subTask.setRead(read);
			}
		}
		notifyModification("read_unread",
				getTool().getSpace().getIdentityContact());
	}

	/**
	 * Builds a detached snapshot and recurses into the subtasks, so the whole subtree comes along;
	 * a missing assignee or parent becomes an empty string. The parent id comes from the fresh
	 * getParentTask lookup, once the cached field is non-null.
	 */
	public TaskDetails getTaskDetails() {
		TaskDetails taskDetails = new TaskDetails();
		taskDetails.taskID = id;
		taskDetails.taskDescription = description;
		if (assignTo != null) {
			taskDetails.assignTo = assignTo.getID();
		} else {
			taskDetails.assignTo = "";
		}
		taskDetails.name = name;
		taskDetails.status = status;
		taskDetails.priority = priority;
		taskDetails.startDate = startDate;
		taskDetails.actualStartDate = actualStartDate;
		taskDetails.duration = duration;
		if (parentTask != null) {
			taskDetails.parentTask = this.getParentTask().getID();
		} else {
			taskDetails.parentTask = "";
		}
		if (subTasks != null) {
			for (ITask task : subTasks) {
				taskDetails.subTasks.add(((CollaberTask) task).getTaskDetails());
			}
		}
		taskDetails.taskOrder = taskOrder;
		taskDetails.finishDate = finishDate;

		return taskDetails;

	}

	/**
	 * Applies an edited snapshot: copies the fields, takes the assignee as a space member (an
	 * unknown or empty id gives no assignee), then records and sends DATA_MODIFIED with cmd.next
	 * unset, saves and notifies under "tasks". Subtasks in the snapshot are not applied, and
	 * nothing happens without permission.
	 */
	public void updateTask(TaskDetails taskDetails) {
		if (checkModifyTaskPermission()) {
			this.name = taskDetails.name;
			this.description = taskDetails.taskDescription;
			this.status = taskDetails.status;
			this.priority = taskDetails.priority;
			this.startDate = taskDetails.startDate;
			this.actualStartDate = taskDetails.actualStartDate;
			this.duration = taskDetails.duration;
			if ((taskDetails.assignTo != null && taskDetails.assignTo != "")
					&& (space.getMember(taskDetails.assignTo) != null)) {
				this.assignTo = space.getMember(taskDetails.assignTo)
						.getContact();
			} else {
				assignTo = null;
			}
			this.finishDate = taskDetails.finishDate;

			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					DATA_MODIFIED, null, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			save(obj, tool);
			obj.commitTransaction();
			notifyModification("tasks",
					getTool().getSpace().getIdentityContact());
		}

	}

	/**
	 * Serializes the whole subtree snapshot to XML with XStream and writes it as UTF-8, replacing
	 * the file's contents.
	 */
	public void saveToFile(String file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		XStream stream = new XStream();
		String xml = stream.toXML(getTaskDetails());
		fos.write(xml.getBytes("UTF-8"));
		fos.close();
	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the superclass migrator in this package's Migrator; getVersion adds nothing to the
		// superclass version.
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return 0 + super.getVersion();
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		if (super.processCommand(data, member)) {
			return true;
		}

		switch (data.command) {
		case ATTACHMENT_ADDED: {
			IAttachment attachment = (IAttachment) data.next;
			if (attachment != null) {
				LOG.info("Processing attachment added event");
				attachments.add(attachment);
				StringBuffer buff = new StringBuffer();
				for (IAttachment attach : attachments) {
					buff.append(attach.getID());
					buff.append(",");
				}
				notifyModification("content", member.getContact());
			}
			break;
		}

		case ATTACHMENT_DELETED: {
			String attachmentID = data.arg1;
			LOG.info("processing attachment deleted event");
			for (int x = 0; x < attachments.size(); x++) {
				// Only the first matching attachment is deleted; if the id is missing the list
				// stays unchanged, but the notification is still sent.
				if (attachments.get(x).getID().equals(attachmentID)) {
					store.deleteAttachment(attachments.get(x));
					attachments.remove(x);
					break;
				}
			}
			notifyModification("content", member.getContact());
			break;
		}
		case DATA_MODIFIED: {
			TaskModifiedEvent event = (TaskModifiedEvent) data.next;
			if (event != null) {
				LOG.info("Processing Task data modified event");
				this.name = event.name;
				this.description = event.description;
				this.status = event.status;
				this.priority = event.priority;
				this.startDate = event.startDate;
				this.actualStartDate = event.actualStartDate;
				this.duration = event.duration;
				if (event.assignTo != null) {
					if (space.getMember(event.assignTo) != null) {
						this.assignTo = space.getMember(event.assignTo)
								.getContact();
					} else {
						this.assignTo = null;
					}
				} else {
					this.assignTo = null;
				}
				this.finishDate = event.finishDate;
				save(obj, tool);
				notifyModification("content", member.getContact());
			} else {
				return false;
			}
			break;
		}
		default: {
			return false;
		}
		}
		lastModifier = member.getContact();
		if (parentTask != null) {
			parentTask.childrenUpdated();
		}
		save(obj, tool);
		return true;
	}

	/**
	 * Copies each non-null attachment into a new store document built from its stream and file
	 * name; nothing is recorded, sent or saved.
	 */
	protected void addAttachments(IAttachment[] attachments) {
		for (IAttachment attachment : attachments) {
			if (attachment != null) {
				IAttachment newAttachment = store.createDocument(
						attachment.getStream(), attachment.getFileName());
				this.attachments.add(newAttachment);
			}
		}
	}

	public ISpace getSpace() {
		return getTool().getSpace();
	}

	/**
	 * Supplies command payloads by code: the attachment looked up by arg1 for ATTACHMENT_ADDED
	 * (null if it is gone), a fresh snapshot for DATA_MODIFIED, and null otherwise, including
	 * ATTACHMENT_DELETED, whose id is already in arg1.
	 */
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case ATTACHMENT_ADDED: {
			String attachmentID = cmd.arg1;
			return getAttachment(attachmentID);
		}
		case DATA_MODIFIED: {
			return new TaskModifiedEvent(this);
		}
		default: {
			return null;
		}
		}
	}

	protected void fillCommandData(Command command, ISpaceObject sender) {
	}

	/**
	 * Returns the tool, not the parent task; nesting between tasks is tracked through parentId.
	 */
	public ISpaceObject getParent() {
		return tool;
	}
}
