/*
 * Action that asks the bound notepad editor to add a note, registered under a command definition
 * ID and shown with the NEW image; setEditor must be called before run.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddNoteAction extends SelectionProviderAction {
	private final static String ADD_NOTE = "com.norbero.collaber.workspace.notepad.ui.addNote";
	private NotepadToolEditor activeEditor;

	protected AddNoteAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(ADD_NOTE); //$NON-NLS-1$
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.NEW;
	}

	@Override
	public void run() {
		// Any exception from addNewNote is printed and swallowed, so a failed add leaves the
		// action usable.
		try {
			activeEditor.addNewNote();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditor(NotepadToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}
}
