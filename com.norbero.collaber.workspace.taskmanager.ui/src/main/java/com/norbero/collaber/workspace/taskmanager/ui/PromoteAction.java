/*
 * Workbench action that promotes the selected tasks through their task tool. It is enabled only
 * for a single selected task that its tool reports as promotable. Running it promotes each
 * selected task in order.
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

public class PromoteAction extends SelectionDispatchAction {

	private static final String PRMOTE = "com.norbero.collaber.workspace.taskmanager.ui.promote";

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.PROMOTE;
	}

	protected PromoteAction(IWorkbenchSite site) {
		super(site);
		setActionDefinitionId(PRMOTE);
		setText(Messages.getString("PromoteAction.Promote")); //$NON-NLS-1$
	}

	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ITask) {
				ITask task = (ITask) obj;
				setEnabled(task.getTool().canPromote(task));
				return;
			}
		}
		setEnabled(false);
	}

	public void run(IStructuredSelection selection) {
		Object[] obj = selection.toArray();
		ITask[] res = new ITask[obj.length];
		// System.arraycopy checks each element's type, so a selected element that is not an ITask
		// throws ArrayStoreException here.
		System.arraycopy(obj, 0, res, 0, res.length);
		for (ITask task : res) {
			try {
				// A null result means the promotion failed; the error dialog is shown and the loop
				// stops, so later tasks in the selection are not attempted.
				if (task.getTool().promote(task) == null) {
					String msg = task.getName()
							+ Messages.getString("PromoteAction.CanotPromoteError"); //$NON-NLS-1$
					MessageDialog msd = new MessageDialog(
							getSite().getShell(),
							Messages.getString("PromoteAction.PrompteErrorDlg"), Window.getDefaultImage(), //$NON-NLS-1$
							msg, MessageDialog.ERROR,
							new String[] { Messages.getString("PromoteAction.OkBtn") }, //$NON-NLS-1$
							0);
					msd.open();
					return;
				}
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
	}
}
