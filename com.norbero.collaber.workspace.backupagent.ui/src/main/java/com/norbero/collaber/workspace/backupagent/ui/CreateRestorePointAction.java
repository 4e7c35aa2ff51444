/*
 * Toolbar or menu action tied to the site's selection provider; running it asks the owning editor
 * to create a restore point.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class CreateRestorePointAction extends SelectionProviderAction {

	private BackupAgentEditor editor;

	protected CreateRestorePointAction(BackupAgentEditor backupAgentEditor,
			IWorkbenchSite site, String title) {
		super(site.getSelectionProvider(), title);
		this.editor = backupAgentEditor;

	}

	@Override
	public void run() {
		// The current selection is not read; the editor decides what to back up.
		editor.createRestorePoint();
	}

}
