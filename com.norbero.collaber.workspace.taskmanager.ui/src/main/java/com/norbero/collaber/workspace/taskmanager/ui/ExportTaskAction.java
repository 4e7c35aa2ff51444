/*
 * Exports one selected task to a file the user picks. The action is enabled only when the
 * selection is a single task. Running it asks for a save path filtered to .ctd files and passes
 * that path to the task's own save method. Any I/O failure is reported in an error dialog.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchSite;

public class ExportTaskAction extends SelectionDispatchAction {

	private static final String EXPORT_TASK = "com.norbero.collaber.workspace.taskmanager.ui.exportTask";

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.EXPORT;
	}

	protected ExportTaskAction(IWorkbenchSite site) {
		super(site);
		setActionDefinitionId(EXPORT_TASK);
		setText(Messages.getString("ExportTaskAction.ExportTask")); //$NON-NLS-1$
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
		// This relies on the enabled state: the first element is cast to ITask without a check.
		ITask task = (ITask) selection.getFirstElement();

		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setText(Messages.getString("ExportTaskAction.SaveTasktoFile")); //$NON-NLS-1$
		// The filter name and extension use the same pattern, so the dialog shows the pattern
		// itself as the filter label.
		dialog.setFilterNames(new String[] { "*.ctd" }); //$NON-NLS-1$
		dialog.setFilterExtensions(new String[] { "*.ctd" }); //$NON-NLS-1$

		String fileName = dialog.open();

		// A null name means the save dialog was cancelled, so nothing is written.
		if (fileName != null) {
			try {
				task.saveToFile(fileName);
			} catch (IOException e) {
				MessageDialog.openError(getShell(),
						Messages.getString("ExportTaskAction.SaveTaskError"), //$NON-NLS-1$
						Messages.getString("ExportTaskAction.SaveTAskErrorMsg")); //$NON-NLS-1$
			}
		}
	}
}
