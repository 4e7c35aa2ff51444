package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.IOpenFileProcessor;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;

/**
 * 
 * This class is used for Import Invitation.
 * 
 */
public class InvitationFileProcessor implements IOpenFileProcessor {

	/**
	 * Any IOException from reading the invitation is reported to the user in an error dialog.
	 */
	@Override
	public void open(String file, IIdentity identity, ISelection selection) {
		try {
			identity.openInvitationFromFile(file);
		} catch (IOException e) {
			MessageDialog.openError(null, "Import Invitation", "Could not open invitation file " + file + ": " + e.getMessage());
		}
	}

}
