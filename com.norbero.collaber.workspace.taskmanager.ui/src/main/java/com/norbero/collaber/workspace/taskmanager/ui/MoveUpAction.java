/*
 * Moves the selected tasks up through each task's tool. The action is enabled only when exactly
 * one task is selected and its tool reports that it can move up. Running it moves the selected
 * tasks in order. It halts with an error dialog at the first move that returns false.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.taskmanager.ITask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;

public class MoveUpAction extends SelectionDispatchAction {
	private static final String MOVE_UP = "com.norbero.collaber.workspace.taskmanager.ui.moveUp"; //$NON-NLS-1$

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.MOVE_UP;
	}

	protected MoveUpAction(IWorkbenchSite site) {
		super(site);
		setActionDefinitionId(MOVE_UP);
		setText(Messages.getString("MoveUpAction.MoveUp")); //$NON-NLS-1$
	}

	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ITask) {
				ITask task = (ITask) obj;
				setEnabled(task.getTool().canMoveUp(task));
				return;
			}
		}
		setEnabled(false);
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object[] obj = selection.toArray();
		ITask[] tasks = new ITask[obj.length];
		// Every selected element must be an ITask, or System.arraycopy throws ArrayStoreException
		// before any task moves.
		System.arraycopy(obj, 0, tasks, 0, tasks.length);
		for (ITask task : tasks) {
			try {
				// On false, the run returns at once so later tasks are not moved. A permission
				// exception is only printed, and the loop continues.
				if (!task.getTool().moveUp(task)) {
					String msg = task.getName()
							+ Messages.getString("MoveUpAction.CanotMoveError"); //$NON-NLS-1$
					// Image type 1 is MessageDialog.ERROR, and the one OK button at index 0 is the
					// default.
					MessageDialog msd = new MessageDialog(
							getSite().getShell(),
							Messages.getString("MoveUpAction.MoveUpErrorHead"), //$NON-NLS-1$
							Window.getDefaultImage(), msg, 1,
							new String[] { Messages.getString("MoveUpAction.OkBtn") }, 0); //$NON-NLS-1$
					msd.open();
					return;
				}
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
	}
}
