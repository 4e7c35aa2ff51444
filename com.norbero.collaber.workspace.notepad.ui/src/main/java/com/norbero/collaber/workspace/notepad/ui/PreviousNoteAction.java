/*
 * Action that steps the attached notepad editor back to its previous note, bound to a command ID
 * so key bindings can trigger it. It is enabled only while the editor is not in note-editing mode
 * and reports that notes can be moved.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class PreviousNoteAction extends SelectionProviderAction {

	private static final String PREVIOUS_NOTE = "com.norbero.collaber.workspace.notepad.ui.previousNote"; //$NON-NLS-1$

	private IWorkbenchPartSite site;

	private NotepadToolEditor activeEditor;

	public PreviousNoteAction(IWorkbenchPartSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(PREVIOUS_NOTE);
	}

	/**
	 * Must be called before any selection change or run, since both dereference activeEditor
	 * without a null check.
	 */
	public void setEditor(NotepadToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.PREVIOUS;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Disabling first keeps the action off whenever the editor is in note-editing mode.
		setEnabled(false);
		if (!activeEditor.isNoteEditor()) {
			setEnabled(activeEditor.canMoveNote());
		}
	}

	@Override
	public void run() {
		activeEditor.previousNote();
	}
}
