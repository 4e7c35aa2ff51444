/*
 * Adapts a single task to the workbench UI: it builds task links, decides delete and rename
 * rights, and handles naming, deletion and copying between tools. Rights depend on whether the
 * space's identity member is the task's creator, which selects either an own-task or an any-task
 * permission on the task's tool.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IWorkbenchSite;

public class TaskUIAdapater extends AbstractUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		ITask task = (ITask) element;
		return "collaber://" + "SPACES/" + task.getTool().getSpace().getID()
				+ "/" + "TOOLS" + "/" + task.getTool().getID() + "/" + "TASKS"
				+ "/" + task.getID();
	}

	@Override
	public void doDrop(Object target, DropTargetEvent event,
			ISelection selection) {
		super.doDrop(target, event, selection);
	}

	@Override
	public void validateDrop(Object target, DropTargetEvent event,
			ISelection selection) {
		// Every drop onto a task is refused by reporting no drop operation.
		event.detail = DND.DROP_NONE;
	}

	@Override
	public boolean canDelete(Object obj) {
		ITask task = (ITask) obj;
		// A task without a parent is the root and is never deletable; delete below applies the
		// same rule.
		if (task.getParentTask() == null) {
			return false;
		}
		IContact contact = task.getCreator();
		IMember principal = getPrincipal(obj);
		// With no creator or no principal, the any-task permission is checked instead of the
		// own-task one.
		if (contact != null && principal != null
				&& contact.equals(principal.getContact())) {
			return task.getTool().getPermission("PERMISSION_DELETE_OWN_TASK")
					.check(getPrincipal(obj));
		}
		return task.getTool().getPermission("PERMISSION_DELETE_ANY_TASK")
				.check(getPrincipal(obj));
	}

	@Override
	public boolean canRename(Object obj) {
		ITask task = (ITask) obj;
		IContact contact = task.getCreator();
		// Unlike canDelete, renaming applies no root check.
		if (contact != null
				&& contact.equals(getPrincipal(obj).getContact()))
			return task.getTool().getPermission("PERMISSION_EDIT_OWN_TASK")
					.check(getPrincipal(obj));
		else
			return task.getTool().getPermission("PERMISSION_EDIT_ANY_TASK")
					.check(getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		ITask task = (ITask) obj;
		if (task.getParentTask() != null) {
			task.getTool().deleteTask(task);
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		ITask task = (ITask) obj;
		return task.getTool().getSpace().getIdentityMember();
	}

	@Override
	public void setName(Object obj, String name) {
		ITask task = (ITask) obj;
		try {
			task.setName(name);
        } catch (InsufficientPermissionException e) {
	        e.printStackTrace();
        }
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		ITaskTool tool =  ((ITask) src).getTool();
		boolean canPaste = false;
		if (dst instanceof ITask) {
			// Pasting is allowed only onto a task of a different tool; within the same tool, or
			// onto anything that is not a task, it is refused.
			canPaste = ((ITask) dst).getTool() != tool;
		}
		return canPaste;
	}

	@Override
	public void paste(Object src, Object dst) {
		ITaskTool tool = null;
		if (src instanceof ITask) {
			ITask task = (ITask) src;
			tool = task.getTool();
		}
		if (tool != null) {
			// The source task's tool performs the copy, with the destination task passed first.
			tool.copyTask((ITask) dst, (ITask) src);
		}
	}

}
