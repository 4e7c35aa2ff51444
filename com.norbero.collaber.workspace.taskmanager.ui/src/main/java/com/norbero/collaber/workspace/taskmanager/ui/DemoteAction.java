/*
 * Demotes the selected tasks through each task's own tool. The action is enabled only when one
 * task is selected and its tool says that task can be demoted. Running it demotes the selected
 * tasks in order. It stops with an error dialog at the first task whose demote call returns null.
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

public class DemoteAction extends SelectionDispatchAction {

	private static final String DEOMTE_ACTION = "com.norbero.collaber.workspace.taskmanager.ui.demoteAction";

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.DEMOTE;
	}

	protected DemoteAction(IWorkbenchSite site) {
		super(site);
		setActionDefinitionId(DEOMTE_ACTION);
		setText(Messages.getString("DemoteAction.Demote")); //$NON-NLS-1$
	}

	/**
	 * Any selection other than exactly one task disables the action.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ITask) {
				ITask task = (ITask) obj;
				setEnabled(task.getTool().canDemote(task));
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
		// before any task is demoted.
		System.arraycopy(obj, 0, tasks, 0, tasks.length);
		for (ITask task : tasks) {
			try {
				// A null result ends the run and leaves later tasks untouched. A permission
				// failure is only printed, and the loop goes on to the next task.
				if (task.getTool().demote(task) == null) {
					String msg = task.getName()
							+ Messages.getString("DemoteAction.CantDemote"); //$NON-NLS-1$
					// Image type 1 is MessageDialog.ERROR, and the single OK button at index 0 is
					// the default.
					MessageDialog msd = new MessageDialog(
							getSite().getShell(),
							Messages.getString("DemoteAction.DemoteErrorDlgHead"), //$NON-NLS-1$
							Window.getDefaultImage(), msg, 1,
							new String[] { Messages.getString("DemoteAction.OkBtn") }, 0); //$NON-NLS-1$
					msd.open();
					return;
				}
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
	}
}
