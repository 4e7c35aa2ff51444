/*
 * Selection action that removes the first selected space from the network through the window's
 * identity after confirmation. It is enabled when the space's identity member passes the
 * delete-from-network permission check.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.CollaberUIPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteSpaceFromNetworkAction extends SelectionDispatchAction {

	private IWorkbenchSite site;

	public DeleteSpaceFromNetworkAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("DeleteSpaceFromNetworkAction.FromNetWorkTxt")); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// Only the first element is considered; run does nothing when it is not a space.
		if (obj instanceof ISpace) {
			if (MessageDialog.openConfirm(site.getShell(), Messages.getString("DeleteSpaceFromSystemAction.DeleteTxt"), //$NON-NLS-1$
					Messages.getString("DeleteSpaceFromSystemAction.ConfirmDeleteSpaceFromSystem"))) { //$NON-NLS-1$
				ISpace space = (ISpace) obj;
				IIdentity id = CollaberUIPlugin.getIdentity(site.getWorkbenchWindow());
				try {
					id.removeSpaceFromNetwork(space);
				} catch (InsufficientPermissionException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj instanceof ISpace) {
			ISpace space = (ISpace) obj;
			IMember member = space.getIdentityMember();
			// The permission is checked against this space's identity member.
			if (space.getPermission("PERMISSION_DELETE_SPACE_FROM_NETWORK").check(member)) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	}
}
