/*
 * Lets the user copy local files into the editor's active folder. run takes names from a
 * multi-select file dialog and rebuilds full paths from the dialog's filter path. It adds each
 * regular file, or, when an entry of the same name exists, offers replacement with a revision
 * note. selectionChanged sets enablement from the member's add-file permission.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;

import java.io.File;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddFilesAction extends SelectionProviderAction {

	/**
	 * Command id given to setActionDefinitionId, so bindings for that command run this action.
	 */
	private static final String ADD_FILES = "com.norbero.collaber.workspace.file.ui.addFiles";
	private IWorkbenchPartSite site;
	private FileToolEditor activeEditor;

	@Override
	public void run() {
		try {
			Shell shell = new Shell(site.getShell().getDisplay());

			FileDialog dialog = new FileDialog(shell, SWT.MULTI);
			// The result of open is not checked; only the names from getFileNames drive the work,
			// and an empty array skips the loop.
			dialog.open();
			String[] filePath = dialog.getFileNames();
			IFileTool editorObject = (IFileTool) activeEditor
					.getEditorObject();
			String szFilePath;

			if (filePath.length > 0) {

				for (String fileN : filePath) {

					// For example "C:\a.txt" is kept as it is, while "a.txt" with filter path
					// "C:\docs" becomes "C:\docs\a.txt".
					if (fileN.contains(":" + File.separator)) {
						// check for window
						szFilePath = fileN;
					} else {
						szFilePath = dialog.getFilterPath() + File.separator
								+ fileN;
					}
					File f = new File(szFilePath);
					// Missing paths and directories are skipped without a message.
					if (f.exists() && f.isFile()) {
						IFile parentFolder = activeEditor.getActiveFolder();
						IFile file = parentFolder.getFile(f.getName());
						// A non-null result means the active folder already holds an entry of that
						// name; only a replace dialog result of 0 overwrites its content, and
						// anything else leaves it as it is.
						if (file != null) {
							ReplaceFileDialog replaceDialog = new ReplaceFileDialog(
									shell, f, file);
							int value = replaceDialog.open();
							if (value == 0) {
								String note = askForNote();
								file.setContent(f, note);
							}
						} else {
							parentFolder.addFile(f.getAbsolutePath());
						}
					}
				}

			}

		} catch (InsufficientPermissionException e) {
			// ignored: the user may not change this file
		}

	}

	/**
	 * Returns the empty string when the dialog is cancelled, so the replacement still goes ahead
	 * with an empty note.
	 */
	private String askForNote() {
		String note = "";

		InputDialog dialog = new InputDialog(site.getShell(),
				Messages.getString("AddFilesAction.Revisions"), //$NON-NLS-1$
				Messages.getString("AddFilesAction.EnterRevisionDescription"), //$NON-NLS-1$
				"", null); //$NON-NLS-1$

		if (dialog.open() == Window.OK) {
			note = dialog.getValue();
		}
		return note;
	}

	public AddFilesAction(FileToolEditor fileToolEditor, IWorkbenchPartSite site,
			String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		this.activeEditor = fileToolEditor;
		setActionDefinitionId(ADD_FILES);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return FileUIImages.ADD_FILES;
	}

	@Override
    public void selectionChanged(IStructuredSelection selection) {
         Object obj = selection.getFirstElement();
         if(obj != null){
             setEnabled(canAdd(obj));
                 
         }

   }

	/**
	 * The argument is not consulted; the answer depends only on whether the editor tool's current
	 * member passes the PERMISSION_ADD_FILE check.
	 */
	boolean canAdd(Object obj) {
		IMember member = activeEditor.getFileTool().getIdentityMember();
		return activeEditor.getFileTool().getPermission(
				"PERMISSION_ADD_FILE").check(member);
	}
}
