/*
 * Action with its own command id that forwards record editing to the editor given through
 * setEditor; it has no selection-based enabling.
 */
package com.norbero.collaber.workspace.database.ui;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class EditRecordAction extends SelectionProviderAction {

	private static final String EDIT_RECORD = "com.norbero.collaber.workspace.database.ui.editRecord";
	private DatabaseToolEditor activeEditor;

	protected EditRecordAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(EDIT_RECORD);
	}

	public void setEditor(DatabaseToolEditor editor) {
		activeEditor = editor;
	}

	/**
	 * Exceptions from the editor, or from a null editor, are caught and ignored.
	 */
	@Override
	public void run() {
		try {
			activeEditor.editRecord();
		} catch (Exception e) {
		}
	}
}
