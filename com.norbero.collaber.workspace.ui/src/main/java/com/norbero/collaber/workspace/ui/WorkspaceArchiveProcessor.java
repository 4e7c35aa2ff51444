/*
 * Opens a workspace archive file by creating a new space from the template named by templateId,
 * with an empty name and description, and then loading the file into it. A first byte of 1 marks
 * the file as password-protected and brings up a password prompt. If the prompt is cancelled, or
 * loading throws, the newly created space is removed again; on an exception an error dialog is
 * also shown.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.IOpenFileProcessor;
import com.norbero.collaber.workspace.IWorkSpace;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class WorkspaceArchiveProcessor implements IOpenFileProcessor {

	/**
	 * Public and static, so any code can change which space template new spaces are created from.
	 */
	public static String templateId = "StandardWorkspace";

	@Override
	public void open(String fileName, IIdentity identity, ISelection selection) {
		ICollaber collaber = CollaberPlugin.getCollaber();
		// The space exists before the file is read, which is why each failure path below removes
		// it.
		IWorkSpace space = (IWorkSpace) identity.createSpace(
				collaber.getSpaceTemplate(templateId), "", "");

		File file = new File(fileName);

		String password = null;

		try {
			FileInputStream fin = new FileInputStream(file);
			if (fin.read() == 1) {
				password = askForPassword();
				if (password == null) {
					fin.close();
					if (space != null) {
						identity.removeSpaceFromSystem(space);
					}
					return;
				}
			}
			fin.close();
			// The stream is closed before loading; the password is null for a file whose first
			// byte is not 1.
			space.loadFromTemplate(file, password);
		} catch (Exception e) {
			e.printStackTrace();

			if (space != null) {
				identity.removeSpaceFromSystem(space);
			}

			MessageDialog
					.openError(
							new Shell(),
							Messages.getString("WorkspaceArchiveProcessor.SpaceCreationFailed"), Messages.getString("WorkspaceArchiveProcessor.InvalidPassword")); //$NON-NLS-1$

		}

	}

	/**
	 * Returns the entered password only when the dialog closes with OK, and null otherwise.
	 */
	private String askForPassword() {
		PasswordDialogBox dialog = new PasswordDialogBox(new Shell());
		int code = dialog.open();
		if (code == Window.OK) {
			return dialog.getPassword();
		}
		return null;
	}

}
