/*
 * Shows every task in the tree as a checkable row with its name and parent name, and keeps a list
 * of the tasks checked as predecessors of one task. The editable constructor works directly on the
 * caller's list, so each check or uncheck changes that list at once. The read-only constructor
 * copies the task's current predecessors and disables the table. Checking a row runs
 * isInPrecedorList and unchecks the row again when the two tasks are already linked through
 * parents or predecessor chains.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.workspace.taskmanager.ITask;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PredecessorsDialog extends Dialog {

	private Label titleLabel;
	private String message = null;
	private ITask task;
	private Table table;
	/**
	 * Tasks listed in the table, filled by fillTaskItems; getTask searches it to map a row back to
	 * its task.
	 */
	private ArrayList<ITask> itemsList = new ArrayList<ITask>();
	private ArrayList<ITask> predecessorsList = new ArrayList<ITask>();
	private TableItem items[];
	private ArrayList<ITask> originalTasksList = new ArrayList<ITask>();
	private boolean isEditable = true;

	protected PredecessorsDialog(final Shell parentShell, ITask task,
			final ArrayList<ITask> predecessorsList) {
		super(parentShell);
		this.task = task;
		// Both fields refer to the caller's list, not to copies of it.
		this.predecessorsList = predecessorsList;
		this.originalTasksList = predecessorsList;
		message = Messages.getString("PredecessorsDialog.TASK_SELECTION_MESSAGE")
				+ task.getName() + Messages.getString("PredecessorsDialog.CAN_BE_STARTED"); //$NON-NLS-1$
	}

	public PredecessorsDialog(Shell parentShell, ITask task) {
		super(parentShell);
		this.task = task;
		for (ITask eachTask : task.getPredecessors()) {
			predecessorsList.add(eachTask);
		}
		originalTasksList = predecessorsList;
		isEditable = false;
		message = "";
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		getShell().setText(
				Messages.getString("PredecessorsDialog.PREDECESSORS_LIST")); //$NON-NLS-1$
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		layout.marginWidth = 15;

		composite.setLayout(layout);

		titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setText(message);

		table = new Table(composite, SWT.BORDER | SWT.CHECK);

		final GridData tableData = new GridData(GridData.FILL_BOTH);

		tableData.minimumHeight = 200;
		tableData.minimumWidth = 200;
		table.setLayoutData(tableData);

		final TableColumn taskNamenameColumn = new TableColumn(table, SWT.LEFT);
		taskNamenameColumn
				.setText(Messages.getString("PredecessorsDialog.TASK_NAME")); //$NON-NLS-1$
		taskNamenameColumn.setWidth(200);
		taskNamenameColumn.setResizable(true);

		final TableColumn parentColumn = new TableColumn(table, SWT.LEFT);
		parentColumn.setText(Messages.getString("PredecessorsDialog.PARENT")); //$NON-NLS-1$
		parentColumn.setWidth(200);
		parentColumn.setResizable(true);

		fillTableItemList();

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (e.detail != SWT.CHECK) {
					return;
				}
				TableItem item = (TableItem) e.item;
				String taskName = item.getText(0);
				String parentTaskName = item.getText(1);
				// Rows are matched back to tasks by name and parent name, not by identity.
				ITask selectedTask = getTask(taskName, parentTaskName);

				if (item.getChecked()) {

					// The check is refused when the row's task is an ancestor of the dialog's
					// task, when it can be reached through the predecessor chains of that task or
					// its ancestors, or when it already reaches one of them through its own chain.
					if (isInPrecedorList(task, selectedTask, true, true)) {
						MessageBox box = new MessageBox(getShell(),
								SWT.ICON_INFORMATION | SWT.OK);
						box.setMessage(Messages
								.getString("PredecessorsDialog.PREDECESSOR_ERROR_MESSAGE"));
						box.setText(Messages
								.getString("PredecessorsDialog.TASK_MANAGER")); //$NON-NLS-1$
						box.open();
						item.setChecked(false);
					} else {
						// Guards against adding the same task twice.
						if (!predecessorsList.contains(selectedTask)) {
							predecessorsList.add(selectedTask);
						}
					}
				} else {
					predecessorsList.remove(selectedTask);
				}
			}
		});
		table.setHeaderVisible(true);
		if (!isEditable) {
			table.setEnabled(false);
		} else {
			table.setEnabled(true);
		}
		return composite;
	}

	public ArrayList<ITask> getPredecessorsList() {
		return predecessorsList;
	}

	/**
	 * Returns the first listed task whose name and parent name both match, ignoring case, or null
	 * if none does. When two same-named tasks sit under same-named parents, the one listed first
	 * wins.
	 */
	protected ITask getTask(String string, String string2) {
		for (int i = 0; i < itemsList.size(); i++) {
			ITask eachTask = itemsList.get(i);
			if ((eachTask.getParentTask() != null)
					&& (eachTask.getName().equalsIgnoreCase(string))
					&& (eachTask.getParentTask().getName()
							.equalsIgnoreCase(string2))) {
				return eachTask;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a link between from and to. With applyForParent, to matching any
	 * ancestor of from counts, and each ancestor is searched in the same way. Predecessors of from
	 * are followed recursively. With mirrorCheck, the predecessor chain of to is searched for from
	 * without climbing parents. For example, if to lists from as a predecessor, the mirror step
	 * returns true.
	 */
	public boolean isInPrecedorList(ITask from, ITask to,
			boolean applyForParent, boolean mirrorCheck) {
		if (applyForParent) {
			ITask parent = from.getParentTask();
			if ((parent != null) && (parent == to)) {
				return true;
			}
			if ((parent != null)
					&& isInPrecedorList(parent, to, applyForParent, true)) {
				return true;
			}
		}

		for (ITask eachTask : from.getPredecessors()) {
			if (eachTask == to) {
				return true;
			}

			if (isInPrecedorList(eachTask, to, applyForParent, false)) {
				return true;
			}
		}

		if (mirrorCheck) {
			if (isInPrecedorList(to, from, false, false)) {
				return true;
			}
		}

		return false;
	}

	private void fillTableItemList() {
		ITask root = task.getTool().getRootTask();
		fillTaskItems(root);
		// Array indices match itemsList, so items[i] is the row for itemsList.get(i).
		items = new TableItem[itemsList.size()];
		for (int i = 0; i < itemsList.size(); i++) {
			if (itemsList.get(i).getParentTask() != null) {
				items[i] = new TableItem(table, SWT.NONE);
				items[i].setText(0, itemsList.get(i).getName());
				items[i].setText(1, itemsList.get(i).getParentTask().getName());
				// A row starts checked when its task equals one in the starting list.
				for (ITask eachTask : originalTasksList) {
					if (eachTask.equals(itemsList.get(i))) {
						items[i].setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * Walks subtasks depth-first and appends each child after its own subtree, so deeper tasks
	 * come before their parent in the table. The parameter shadows the field: this.task is the
	 * dialog's task, which is left out, and repeated tasks are left out too.
	 */
	private void fillTaskItems(ITask task) {
		for (ITask eachTask : task.getSubTasks()) {
			fillTaskItems(eachTask);
			if ((eachTask.getParentTask() != null)
					&& (!itemsList.contains(eachTask))
					&& (this.task != eachTask)) {
				itemsList.add(eachTask);
			}
		}
	}

}
