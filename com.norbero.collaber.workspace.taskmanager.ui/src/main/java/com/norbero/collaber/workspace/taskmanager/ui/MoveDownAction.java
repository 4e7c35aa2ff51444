/*
 * Moves the selected tasks down through each task's tool. The action is enabled only for a single
 * selected task that its tool says can move down. Running it moves the selected tasks in order. It
 * stops with an error dialog at the first task whose move returns false.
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

public class MoveDownAction extends SelectionDispatchAction {
	private static final String MOVE_DOWN = "com.norbero.collaber.workspace.taskmanager.ui.moveDown";

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.MOVE_DOWN;
	}

	protected MoveDownAction(IWorkbenchSite site) {
		super(site);
		setActionDefinitionId(MOVE_DOWN);
		setText(Messages.getString("MoveDownAction.MoveDown")); //$NON-NLS-1$
	}

	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ITask) {
				ITask task = (ITask) obj;
				setEnabled(task.getTool().canMoveDown(task));
				return;
			}
		}
		setEnabled(false);
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object[] obj = selection.toArray();
		ITask[] tasks = new ITask[obj.length];
		// Each selected element must be an ITask, or System.arraycopy throws ArrayStoreException
		// before anything moves.
		System.arraycopy(obj, 0, tasks, 0, tasks.length);
		for (ITask task : tasks) {
			try {
				// A false result ends the run and leaves later tasks in place. A permission
				// failure is only printed, and the next task is tried.
				if (!task.getTool().moveDown(task)) {
					String msg = task.getName()
							+ Messages.getString("MoveDownAction.ErrorCanotMoveDown"); //$NON-NLS-1$
					// Image type 1 is MessageDialog.ERROR, and the single OK button at index 0 is
					// the default.
					MessageDialog msd = new MessageDialog(
							getSite().getShell(),
							Messages.getString("MoveDownAction.MoveDownErrorDlgHead"), //$NON-NLS-1$
							Window.getDefaultImage(), msg, 1,
							new String[] { Messages.getString("MoveDownAction.OkBtnName") }, 0); //$NON-NLS-1$
					msd.open();
					return;
				}
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
	}

}
