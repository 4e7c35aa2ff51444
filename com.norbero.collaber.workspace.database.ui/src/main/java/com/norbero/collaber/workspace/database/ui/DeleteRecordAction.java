/*
 * Action bound to the workbench's standard delete command, which forwards to the editor's record
 * deletion.
 */
package com.norbero.collaber.workspace.database.ui;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteRecordAction extends SelectionProviderAction {

	private DatabaseToolEditor activeEditor;

	protected DeleteRecordAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId("org.eclipse.ui.edit.delete");
	}

	public void setEditor(DatabaseToolEditor editor) {
		activeEditor = editor;
	}

	/**
	 * setEditor must be called first; any exception, including one from a missing editor, is
	 * caught and dropped.
	 */
	@Override
	public void run() {
		try {
			activeEditor.deleteRecord();
		} catch (Exception e) {
		}
	}

}
