package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.IOpenFileProcessor;

import java.io.IOException;

import org.eclipse.jface.viewers.ISelection;

/**
 * 
 * This class is used for Import Invitation.
 * 
 */
public class InvitationFileProcessor implements IOpenFileProcessor {

	/**
	 * Any IOException from reading the invitation is swallowed, so a failed open gives no feedback
	 * to the caller.
	 */
	@Override
	public void open(String file, IIdentity identity, ISelection selection) {
		try {
			identity.openInvitationFromFile(file);
		} catch (IOException e) {

		}
	}

}
