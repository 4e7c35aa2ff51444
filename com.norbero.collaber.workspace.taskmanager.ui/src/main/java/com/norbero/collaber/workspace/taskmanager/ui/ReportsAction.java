/*
 * Workbench action that opens the project report dialog, enabled only when exactly one task is
 * selected.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.taskmanager.ITask;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class ReportsAction extends SelectionDispatchAction {

	private static final String REPORTS = "com.norbero.collaber.workspace.taskmanager.ui.reports";
	private IWorkbenchSite site;

	protected ReportsAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("ReportsAction.Reports")); //$NON-NLS-1$
		setActionDefinitionId(REPORTS);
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

	public void run(IStructuredSelection selection) {
		ITask task = (ITask) selection.getFirstElement();
		if (task != null) {

			// Only the task's tool is passed, and the dialog reports from that tool's root task,
			// so the report covers the whole tree whatever task was selected.
			ProjectReportDialog dlg = new ProjectReportDialog(site.getShell(),
					task.getTool());
			dlg.open();
		}
	}
}
