/*
 * Imports tasks from a file into the tool of the single selected task. Enablement depends on the
 * editor given through setEditor being able to add. Running the action opens the import options
 * dialog. On OK, it passes the dialog's file name, mode code and two flags to the tool together
 * with the selected task.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class ImportTaskAction extends SelectionDispatchAction {

	private static final String IMPORT_TASK = "com.norbero.collaber.workspace.taskmanager.ui.importTask";
	/**
	 * Must be set through setEditor before a single-task selection arrives, because
	 * selectionChanged dereferences it without a null check.
	 */
	private TaskToolEditor activeEditor;

	public ImageDescriptor getImageDescriptor() {
		return TaskUIImages.IMPORT;
	}

	protected ImportTaskAction(IWorkbenchSite site) {
		super(site);
		setActionDefinitionId(IMPORT_TASK);
		setText(Messages.getString("ImportTaskAction.ImportTask")); //$NON-NLS-1$
	}

	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof ITask) {
				setEnabled(activeEditor.canAdd());
				return;
			}
		}
		setEnabled(false);
	}

	public void setEditor(TaskToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public void run(IStructuredSelection selection) {
		ITask task = (ITask) selection.getFirstElement();
		ImportOptionsDialog optionsDialog = new ImportOptionsDialog(getShell());
		// A blocking open returns only after the dialog closes, so the getters below read the
		// values stored by okPressed.
		optionsDialog.setBlockOnOpen(true);
		if (optionsDialog.open() == Dialog.OK) {
			try {
				// OK is returned only after okPressed accepted a non-empty file name.
				task.getTool().importTasks(optionsDialog.getFileName(), task,
						optionsDialog.getImportOption(),
						optionsDialog.getAssignToOption(),
						optionsDialog.getStatusOption());
			} catch (IOException e) {
				// Import I/O failures are reported in an error dialog and otherwise swallowed.
				MessageDialog.openError(getShell(),
						Messages.getString("ImportTaskAction.ImportErrorDlgHead"), //$NON-NLS-1$
						Messages.getString("ImportTaskAction.ErrorImportDlgMsg")); //$NON-NLS-1$
			}
		}
	}
}
