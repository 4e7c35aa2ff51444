/*
 * Action that hides the note list in the bound notepad editor, enabled only while the editor shows
 * the list and is not in note-editor mode.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class HideListAction extends SelectionProviderAction {
	private final static String HIDE_LIST = "com.norbero.collaber.workspace.notepad.ui.hideNoteList";
	private NotepadToolEditor activeEditor;
	private IWorkbenchPartSite site;

	@Override
	public void run() {
		activeEditor.hideList();
	}

	public HideListAction(IWorkbenchPartSite site, String string) {
		super(site.getSelectionProvider(), string);
		this.site = site;
		setActionDefinitionId(HIDE_LIST);
	}

	public void setEditor(NotepadToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.HIDE;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		if (!activeEditor.isNoteEditor()) {
			setEnabled((activeEditor.isListVisible));
			return;
		}
		setEnabled(false);
	}

}
