/*
 * Action that exports the selected IFile entries to local disk with exportToFile. selectionChanged
 * enables it only when the first selected element is an IFile, and labels it for saving a folder
 * or a file. run decides where the output goes. A single folder asks for a directory, and a single
 * file asks for a save path. Several entries ask for one directory and write each entry under its
 * own name. Cancelling any dialog returns null, and then nothing is exported.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.file.IFile;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchSite;

public class SaveFileAction extends SelectionDispatchAction {
	/**
	 * Command id set in the constructor through setActionDefinitionId.
	 */
	private static final String SAVE_FILE = "com.norbero.collaber.workspace.file.ui.saveFile"; //$NON-NLS-1$
	private IWorkbenchSite site;

	@Override
	public ImageDescriptor getImageDescriptor() {
		return FileUIImages.SAVE_FILE;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// Only the first element is checked; the label and the enabled state follow it alone.
		if (obj instanceof IFile) {
			if (((IFile) obj).isFolder()) {
				setText(Messages.getString("SaveFileAction.SaveFolder")); //$NON-NLS-1$
			} else {
				setText(Messages.getString("SaveFileAction.SaveFile")); //$NON-NLS-1$
			}
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	protected SaveFileAction(String name, IWorkbenchSite site) {
		super(site);
		// Kept for the shell that parents the directory and file dialogs.
		this.site = site;
		setActionDefinitionId(SAVE_FILE);
	}

	@Override
	public void run(IStructuredSelection selection) {
		if (selection.isEmpty()) {
			return;
		}
		Object[] objects = selection.toArray();
		// Each branch casts the elements to IFile, so a non-IFile element in the selection throws
		// ClassCastException.
		if (objects.length == 1) {
			saveSingleFile((IFile) selection.getFirstElement());
		} else {
			savemultipleFiles(objects);
		}

	}

	private void savemultipleFiles(Object[] objects) {
		DirectoryDialog dialog = new DirectoryDialog(site.getShell());
		String dirPath = dialog.open();
		if (dirPath != null) {
			for (Object eachObject : objects) {
				IFile file = (IFile) eachObject;
				// With dirPath "/tmp/out" and the name "a.txt", this gives "/tmp/out/a.txt" where
				// the separator is "/".
				String filePath = dirPath
						+ System.getProperty("file.separator") + file.getName(); //$NON-NLS-1$
				file.exportToFile(new File(filePath));
			}
		}

	}

	private void saveSingleFile(IFile file) {
		if (file == null) {
			return;
		}
		if (file.isFolder()) {
			DirectoryDialog dialog = new DirectoryDialog(site.getShell());
			String dirPath = dialog.open();
			if (dirPath != null) {
				// The folder is exported to a new path inside the chosen directory, named after
				// the folder.
				file.exportToFile(new File(dirPath, file.getName()));
			}
		} else {
			FileDialog dialog = new FileDialog(site.getShell(), SWT.SAVE);
			// Pre-fills the save dialog with the entry's own name.
			dialog.setFileName(file.getName());
			String filePath = dialog.open();
			if (filePath != null) {
				file.exportToFile(new File(filePath));
			}
		}
	}
}
