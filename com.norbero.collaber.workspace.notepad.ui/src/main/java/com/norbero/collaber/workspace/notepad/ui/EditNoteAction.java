/*
 * Action that asks the bound notepad editor to edit the selected note, enabled only when the first
 * selected element is a note the tool's identity member may edit.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class EditNoteAction extends SelectionProviderAction {
	private final static String EDIT_NOTE = "com.norbero.collaber.workspace.notepad.ui.editNote";
	/**
	 * Set through setEditor; run calls it directly, so the editor must be bound before the action
	 * runs.
	 */
	private NotepadToolEditor activeEditor;
	private IWorkbenchPartSite site;

	@Override
	public void run() {
		activeEditor.editNote();
	}

	public EditNoteAction(IWorkbenchPartSite site,
			String localizedResourceStringText) {
		super(site.getSelectionProvider(), localizedResourceStringText);
		this.site = site;
		setActionDefinitionId(EDIT_NOTE);
	}

	public void setEditor(NotepadToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.EDIT;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if(obj != null && obj instanceof INote){
			INote note = (INote) obj;
			INotepadTool tool = note.getTool();
			// The edit-any permission alone is enough, so a member holding it may edit notes
			// created by anyone.
			boolean edit = tool.getPermission("PERMISSION_EDIT_ANY_NOTE").check(tool.getIdentityMember());
			// Without the edit-any permission, editing is allowed when the creator is the identity
			// member's contact (compared by reference) and that member holds the edit-own permission.
			edit = edit || (note.getCreator() == tool.getIdentityMember().getContact() && tool.getPermission("PERMISSION_EDIT_OWN_NOTE").check(tool.getIdentityMember()));
			setEnabled(edit);
		}
		else{
			setEnabled(false);
		}
	}

}
