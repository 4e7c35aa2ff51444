/*
 * Action that moves the bound notepad editor to the next note, enabled only outside note-editor
 * mode and when the editor reports that a note can be moved.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class NextNoteAction extends SelectionProviderAction {

	private final static String NEXT_NOTE = "com.norbero.collaber.workspace.notepad.ui.nextNote";
	private NotepadToolEditor activeEditor;
	private IWorkbenchPartSite site;

	@Override
	public void run() {
		activeEditor.nextNote();
	}

	public NextNoteAction(IWorkbenchPartSite site, String string) {
		super(site.getSelectionProvider(), string);
		this.site = site;
		setActionDefinitionId(NEXT_NOTE);
	}

	public void setEditor(NotepadToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.NEXT;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Disabling first keeps the action disabled in note-editor mode; otherwise canMoveNote
		// decides. The selection itself is not read.
		setEnabled(false);
		if (!activeEditor.isNoteEditor()) {
			setEnabled(activeEditor.canMoveNote());
		}
	}

}
