/*
 * Action that opens a revision history dialog for the selected note. Its enablement follows the
 * selection: exactly one element, taken as a note, for which the current identity has edit
 * permission.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.notepad.INote;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class ShowRevisionsAction extends SelectionDispatchAction {

	private IWorkbenchSite site;

	protected ShowRevisionsAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(com.norbero.collaber.workspace.notepad.ui.Messages
				.getString("ShowRevisionsAction.ShowRevision")); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		// Casts without a type check, so the selection provider must supply notes.
		INote note = (INote) selection.getFirstElement();
		if (note != null) {
			ShowRevisionsDialog noteEditPage = new ShowRevisionsDialog(site
					.getShell(), note);
			noteEditPage.open();
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Zero or several selected elements disable the action.
		if (selection.size() != 1) {
			setEnabled(false);
			return;
		}
		INote note = (INote) selection.getFirstElement();
		if (note != null) {
			if (checkModifyPermission(note)) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}
	}

	/**
	 * Passes if the tool's identity is the note's creator and may edit its own notes, or if it may
	 * edit any note; the own-note test is tried first.
	 */
	private boolean checkModifyPermission(INote note) {
		ITool tool = note.getTool();
		if (note.getCreator().equals(
				tool.getIdentityMember().getContact())
				&& tool
						.getPermission("PERMISSION_EDIT_OWN_NOTE")
						.check(tool.getIdentityMember())) {
			return true;
		}

		if ((tool
				.getPermission("PERMISSION_EDIT_ANY_NOTE"))
				.check(tool.getIdentityMember())) {
			return true;
		}

		return false;
	}
}
