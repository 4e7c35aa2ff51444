/*
 * Action that opens the revisions dialog for the selected file. selectionChanged enables it only
 * when exactly one element is selected, that element is not a folder, and the current identity may
 * edit it.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.file.IFile;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class ShowRevisionsAction extends SelectionDispatchAction {

	private IWorkbenchSite site;

	protected ShowRevisionsAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("ShowRevisionsAction.ShowRevisions")); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		// Relies on selectionChanged having enabled the action only for a single file.
		IFile file = (IFile) selection.getFirstElement();
		if (file != null) {
			ShowRevisionsDialog dialog = new ShowRevisionsDialog(
					site.getShell(), file);
			dialog.open();
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Zero or several selected elements disable the action.
		if (selection.size() != 1) {
			setEnabled(false);
		} else {
			IFile file = (IFile) selection.getFirstElement();
			if (file.isFolder()) {
				setEnabled(false);
				return;
			}
			if (file != null) {
				if (checkModifyPermission(file)) {
					setEnabled(true);
				} else {
					setEnabled(false);
				}
			} else {
				setEnabled(false);
			}
		}
	}

	private boolean checkModifyPermission(IFile file) {
		ITool tool = file.getTool();
		// && binds tighter than ||, so the file's creator needs PERMISSION_EDIT_OWN_FILE, while
		// PERMISSION_EDIT_ANY_FILE is enough for anyone.
		if (file.getCreator().equals(tool.getIdentityMember().getContact())
				&& tool.getPermission("PERMISSION_EDIT_OWN_FILE").check( //$NON-NLS-1$
						tool.getIdentityMember())
				|| tool.getPermission("PERMISSION_EDIT_ANY_FILE") //$NON-NLS-1$
						.check(tool.getIdentityMember())) {
			return true;
		}
		return false;
	}
}
