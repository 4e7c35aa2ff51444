/*
 * Saves the workspace selected in a view to a file, either as a template or as an archive. run
 * takes the first element of the view's current selection as an IWorkSpace and shows
 * TemplateOptionsDialog to collect what to include and an optional password. It then opens a save
 * dialog that starts in a default folder chosen per operating system, and passes the choices to
 * saveAsArchive. selectionChanged enables the action only when that first element is a workspace,
 * which keeps run's casts valid. init must run before run, because run reads the view's site.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.workspace.IWorkSpace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SaveAsTemplateAction implements IViewActionDelegate {

	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	private IViewPart view;

	/**
	 * True selects archive mode, which uses the .csa filter and forces members and tool data on.
	 * False selects template mode with the .cst filter. The no-argument constructor leaves it
	 * false.
	 */
	private boolean asArchive = false;

	public SaveAsTemplateAction() {

	}

	public SaveAsTemplateAction(boolean asArchive) {
		this.asArchive = asArchive;
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	public void run(IAction action) {
		ISelection selection = view.getSite().getSelectionProvider().getSelection();
		IStructuredSelection ss = (IStructuredSelection) selection;
		IWorkSpace space = (IWorkSpace) ss.getFirstElement();
		Shell parent = view.getSite().getShell();
		TemplateOptionsDialog dialog = new TemplateOptionsDialog(parent);
		// Presetting both options before open makes the dialog show them checked and disabled. An
		// archive therefore always carries members and tool data.
		if (asArchive) {
			dialog.saveMembers = true;
			dialog.saveToolData = true;
		}
		// Cancelling the options dialog ends the action here, so loadFilePath, which may create a
		// folder, runs only after OK.
		if (dialog.open() == Dialog.OK) {
			String path = loadFilePath();

			FileDialog fd = new FileDialog(parent, SWT.SAVE);
			if (asArchive) {
				fd.setFilterExtensions(new String[] { "*.csa" });
			} else {
				fd.setFilterExtensions(new String[] { "*.cst" });
			}
			fd.setFileName(space.getName());
			fd.setFilterPath(path);
			// open returns null when the user cancels the save dialog, and that skips saving
			// entirely.
			String filePath = fd.open();

			if (filePath != null) {
				try {
					// dialog.password stays null unless the password box was checked when OK was
					// pressed.
					space.saveAsArchive(filePath, asArchive, dialog.saveToolData, dialog.saveMembers,
							dialog.password);
					MessageDialog.openInformation(parent, Messages.getString("SaveAsTemplateAction.Save"), //$NON-NLS-1$
							Messages.getString("SaveAsTemplateAction.SaveSuccessfull")); //$NON-NLS-1$
				} catch (FileNotFoundException e) {
					MessageDialog.openError(parent,
							Messages.getString("SaveAsTemplateAction.Error"), //$NON-NLS-1$
							Messages.getString("SaveAsTemplateAction.SaveError")); //$NON-NLS-1$
					e.printStackTrace();
				} catch (IOException e) {
					MessageDialog.openError(parent,
							Messages.getString("SaveAsTemplateAction.Error"), //$NON-NLS-1$
							Messages.getString("SaveAsTemplateAction.SaveError")); //$NON-NLS-1$
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Returns the save dialog's starting folder, which is the user's home directory. On Windows it
	 * is instead a mode-specific subfolder under the localised documents folder. A missing folder
	 * is created with mkdir, which makes only the last path segment.
	 */
	private String loadFilePath() {
		String path = "";
		if (asArchive) {
			path = System.getProperty("user.home");
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				path = path + FILE_SEPARATOR + Messages.getString("SaveAsTemplateAction.MyDocuments") + FILE_SEPARATOR //$NON-NLS-1$ //$NON-NLS-2$
						+ "Collaber Workspace Archive"; //$NON-NLS-1$
			}
		} else {
			path = System.getProperty("user.home");
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				path = path + FILE_SEPARATOR + Messages.getString("SaveAsTemplateAction.MyDocuments") + FILE_SEPARATOR //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("SaveAsTemplateAction.CollaberWrkspaceTemplate"); //$NON-NLS-1$
			}
		}
		File dir = new File(path);

		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}

	/**
	 * Any selection that is not structured, or whose first element is not a workspace, disables
	 * the action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object obj = ss.getFirstElement();
			if (obj instanceof IWorkSpace) {
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		} else {
			action.setEnabled(false);
		}
	}

}
