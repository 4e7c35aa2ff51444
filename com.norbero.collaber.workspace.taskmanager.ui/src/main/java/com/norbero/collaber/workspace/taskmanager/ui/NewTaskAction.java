/*
 * Opens a new-task dialog for the selected task. The action is enabled only when the selection is
 * a single task.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.taskmanager.ITask;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class NewTaskAction extends SelectionDispatchAction {
	private static final String NEW_TASK = "com.norbero.collaber.workspace.taskmanager.ui.newTask";

	protected NewTaskAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("NewTaskAction.NewTask"));
		setActionDefinitionId(NEW_TASK);
	}

	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ITask) {
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);
	}

	@Override
	public void run(IStructuredSelection selection) {

		ITask task = (ITask) selection.getFirstElement();
		// getFirstElement returns null for an empty selection, so run then does nothing.
		if (task == null) {
			return;
		}
		// The dialog gets the site's shell and the selected task.
		NewTaskDialog dialog = new NewTaskDialog(getSite().getShell(), task);
		dialog.open();
	}
}
