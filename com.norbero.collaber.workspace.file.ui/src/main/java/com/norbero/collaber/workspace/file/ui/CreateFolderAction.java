/*
 * Asks the user for a folder name, prefilled with New Folder, and creates the folder in the
 * editor's active folder. Blank names are dropped without a message, and a name already used by an
 * entry there shows an error instead.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class CreateFolderAction extends SelectionProviderAction {

	private IWorkbenchPartSite site;
	private FileToolEditor editor;

	protected CreateFolderAction(FileToolEditor fileToolEditor,
			IWorkbenchPartSite site, String text, IFileTool tool) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		editor = fileToolEditor;
	}

	public void run() {

		InputDialog dialog = new InputDialog(
				this.site.getShell(),
				Messages.getString("CreateFolderAction.CreateFolder"), //$NON-NLS-1$
				Messages.getString("CreateFolderAction.EnterFolderName"), "New Folder", //$NON-NLS-1$ //$NON-NLS-2$
				null);

		if (dialog.open() == Window.OK) {
			String name = dialog.getValue();
			// Trimming means a name made only of spaces counts as blank.
			if (!name.trim().equals("")) {
				IFile folder = editor.getActiveFolder();
				IFile isFileExist = folder.getFile(name);
				if (isFileExist != null) {
					MessageDialog.openError(this.site.getShell(),
							Messages.getString("CreateFolderAction.Error"), //$NON-NLS-1$
							Messages.getString("CreateFolderAction.ErrorFileAlreadyExists")); //$NON-NLS-1$
				} else {
					// The name is passed untrimmed, so surrounding spaces stay in the folder name.
					folder.createFolder(name);
				}

			}
		}
	}
}
