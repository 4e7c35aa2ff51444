/*
 * Runs the same save-as-template or archive flow as SaveAsTemplateAction, but as a standalone
 * JFace Action bound to one space at construction rather than following a view's selection. run
 * casts the stored space to IWorkSpace, shows TemplateOptionsDialog, then asks for a target file
 * starting in a per-OS default folder. It passes the choices to saveAsArchive and reports success
 * or failure in a message box.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.IWorkSpace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SaveAsTemplateAction2 extends Action {

	private static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * In archive mode the options dialog opens with members and tool data forced on and the .csa
	 * filter; in template mode it uses the .cst filter.
	 */
	private boolean asArchive = false;

	/**
	 * Declared as ISpace, but run casts it to IWorkSpace, so passing any other space makes run
	 * throw ClassCastException.
	 */
	private ISpace space;

	public SaveAsTemplateAction2(ISpace space, boolean asArchive) {
		this.asArchive = asArchive;
		this.space = space;
	}

	public void run() {
		// This local variable shadows the field for the rest of run.
		IWorkSpace space = (IWorkSpace) this.space;
		// Each run creates its own top-level Shell and uses it as the parent of the options, file
		// and message dialogs.
		Shell parent = new Shell();
		TemplateOptionsDialog dialog = new TemplateOptionsDialog(parent);
		if (asArchive) {
			dialog.saveMembers = true;
			dialog.saveToolData = true;
		}
		// Cancelling the options dialog ends run before any folder is created or file written.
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
			// A null result means the save dialog was cancelled, and nothing is saved.
			String filePath = fd.open();

			if (filePath != null) {
				try {
					space.saveAsArchive(filePath, asArchive, dialog.saveToolData, dialog.saveMembers,
							dialog.password);
					MessageDialog.openInformation(parent, Messages.getString("SaveAsTemplateAction2.Save"), //$NON-NLS-1$
							Messages.getString("SaveAsTemplateAction2.MessageSuccess")); //$NON-NLS-1$
				} catch (FileNotFoundException e) {
					MessageDialog.openError(parent,
							Messages.getString("SaveAsTemplateAction2.Error"), //$NON-NLS-1$
							Messages.getString("SaveAsTemplateAction2.SaveError")); //$NON-NLS-1$
					e.printStackTrace();
				} catch (IOException e) {
					MessageDialog.openError(parent,
							Messages.getString("SaveAsTemplateAction2.Error"), //$NON-NLS-1$
							Messages.getString("SaveAsTemplateAction2.SaveError")); //$NON-NLS-1$
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Chooses the folder the same way as SaveAsTemplateAction.loadFilePath, but with this class's
	 * message keys. It creates only the last segment of the folder if that folder is missing.
	 */
	private String loadFilePath() {
		String path = "";
		if (asArchive) {
			path = System.getProperty("user.home");
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				path = path + FILE_SEPARATOR + Messages.getString("SaveAsTemplateAction2.MyDocuments") + FILE_SEPARATOR //$NON-NLS-1$ //$NON-NLS-2$
						+ "Collaber Workspace Archive"; //$NON-NLS-1$
			}
		} else {
			path = System.getProperty("user.home");
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				path = path + FILE_SEPARATOR + Messages.getString("SaveAsTemplateAction2.MyDocuments") + FILE_SEPARATOR //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("SaveAsTemplateAction2.CollaberWrkspaceTemplate"); //$NON-NLS-1$
			}
		}
		File dir = new File(path);

		if (!dir.exists()) {
			dir.mkdir();
		}
		return path;
	}

}
