/*
 * Action that asks the attached notepad editor to show its list, registered under a command ID for
 * key bindings. It is enabled only outside note-editing mode and while the list is hidden.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ShowListAction extends SelectionProviderAction {

	private static final String SHOW_LIST = "com.norbero.collaber.workspace.notepad.ui.showList";

	private IWorkbenchPartSite site;

	private NotepadToolEditor activeEditor;

	public ShowListAction(IWorkbenchPartSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(SHOW_LIST);
	}

	/**
	 * Has to run before the first selection event, because selectionChanged reads activeEditor
	 * without a null check.
	 */
	public void setEditor(NotepadToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return NotepadUIImages.SHOW;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		if (!activeEditor.isNoteEditor()) {
			// Reads the editor's isListVisible field directly, so the action turns off once the
			// list is shown.
			setEnabled(!this.activeEditor.isListVisible);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void run() {
		activeEditor.showList();
	}
}
