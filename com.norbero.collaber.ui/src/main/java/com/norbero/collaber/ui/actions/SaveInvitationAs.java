/*
 * Writes an invitation file for the selected space after the user fills in a save dialog. Both
 * enablement and run check the space's PERMISSION_INVITE_MEMBER permission against its identity
 * member, so the dialog opens only while that member may invite.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.internal.dialogs.SaveInvitationDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action Allows to save invitation in a specified location.
 * 
 * 
 */
public class SaveInvitationAs extends SelectionDispatchAction {

	public SaveInvitationAs(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("SaveInvitationAs.SaveInvitationAsTxt")); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		ISpace space = (ISpace) element;
		IMember identityMember = space.getIdentityMember();
		if (space.getPermission("PERMISSION_INVITE_MEMBER") //$NON-NLS-1$
				.check(identityMember)) {
			SaveInvitationDialog dialog = new SaveInvitationDialog(getShell(),
					space);
			// Only OK creates the file, using the path, group and confirmation entered in the
			// dialog.
			if (dialog.open() == Window.OK) {
				try {
					space.createInvitationFile(dialog.getFilePath(),
							dialog.getGroup(), dialog.getConfimation());
				} catch (InsufficientPermissionException e) {
					// A permission failure at creation is printed to the stack trace, not shown to
					// the user.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// Non-space selections disable the action.
		if (obj instanceof ISpace) {
			ISpace space = (ISpace) obj;
			IMember identityMember = space.getIdentityMember();
			// Re-evaluated on every selection change, so losing the permission disables the
			// action.
			setEnabled(space.getPermission(
					"PERMISSION_INVITE_MEMBER").check( //$NON-NLS-1$
					identityMember));
		} else {
			setEnabled(false);
		}
	}

}
