/*
 * Runs the same invitation-file flow as SaveInvitationAs, but on one space fixed at construction
 * rather than the selection, with the dialog opened on a new Shell. The permission is checked at
 * each run, and the enabled state is left as it is.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.internal.dialogs.SaveInvitationDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SaveInvitationAsAction extends Action {

	private ISpace space;

	public SaveInvitationAsAction(ISpace space) {
		this.space = space;
	}

	@Override
	public void run() {
		IMember identityMember = space.getIdentityMember();
		// Without permission, run returns silently.
		if (space.getPermission("PERMISSION_INVITE_MEMBER") //$NON-NLS-1$
				.check(identityMember)) {
			SaveInvitationDialog dialog = new SaveInvitationDialog(
					new Shell(), space);
			if (dialog.open() == Window.OK) {
				try {
					space.createInvitationFile(dialog.getFilePath(),
							dialog.getGroup(), dialog.getConfimation());
				} catch (InsufficientPermissionException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
