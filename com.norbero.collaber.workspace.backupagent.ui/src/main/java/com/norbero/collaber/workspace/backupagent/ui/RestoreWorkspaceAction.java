/*
 * Action bound to the site's selection provider; running it asks the owning editor to restore the
 * workspace.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class RestoreWorkspaceAction extends SelectionProviderAction {
	private BackupAgentEditor editor;

	protected RestoreWorkspaceAction(BackupAgentEditor backupAgentEditor,
			IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.editor = backupAgentEditor;
	}

	@Override
	public void run() {
		editor.restoreWorkspace();
	}

}
