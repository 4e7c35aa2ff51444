/*
 * Removes the first selected space either from the network or only from this computer, depending
 * on who can still change it. When the space has several members and the local identity is the
 * only member holding the change-space permission, the user is warned, and on confirmation the
 * space is removed from the network through the identity. Otherwise a plain OK/Cancel box leads to
 * removing the space from the local system only.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.CollaberUIPlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteSpaceFromSystemAction extends SelectionDispatchAction {

	private IWorkbenchSite site;

	public DeleteSpaceFromSystemAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("DeleteSpaceFromSystemAction.FromThisComputerTxt"));
		this.site = site;
	}

	/**
	 * Returns true when no member other than the local identity member passes the change-space
	 * permission check. Members are compared by reference, so the identity member is skipped only
	 * if getMembers returns that same object. With a single member who is the identity member, the
	 * loop finds nothing and the result is true.
	 */
	private boolean checkIsLastMemberWithChangePermission(ISpace space) {
		IMember identityMember = space.getIdentityMember();
		IPermission modifyPermission = space
				.getPermission("PERMISSION_CHANGE_SPACE");
		boolean check = true;
		for (IMember member : space.getMembers()) {
			if (member != identityMember) {
				if (modifyPermission.check(member)) {
					check = false;
				}
			}
		}
		return check;
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		ISpace space = (ISpace) obj;
		IMember[] members = space.getMembers();
		IMember identityMember = space.getIdentityMember();

		IPermission modifyPermission = space
				.getPermission("PERMISSION_CHANGE_SPACE");

		// A single-member space never takes the network branch and always falls through to the
		// local removal prompt.
		if (members.length > 1) {
			// check current space has only one modify permission member
			if (modifyPermission.check(identityMember)
					&& checkIsLastMemberWithChangePermission(space)) {
				boolean ret = MessageDialog
						.openConfirm(
								getShell(),
								Messages.getString("DeleteSpaceFromSystemAction.DeleteSpace"),
								Messages.getString("DeleteSpaceFromSystemAction.ErrorLastManager"));
				if (ret) {
					IIdentity id = CollaberUIPlugin.getIdentity(site
							.getWorkbenchWindow());
					try {
						id.removeSpaceFromNetwork(space);
					} catch (InsufficientPermissionException e) {
						MessageDialog
								.openConfirm(
										getShell(),
										Messages.getString("DeleteSpaceFromSystemAction.DeleteSpace"),
										Messages.getString("DeleteSpaceFromSystemAction.InsufficientPermissions"));
					}
				}
				// Returning here keeps the local-removal prompt below from showing after the
				// network branch, whether or not the user confirmed.
				return;
			}
		}
		MessageBox msgBox = new MessageBox(getShell(), SWT.OK
				| SWT.CANCEL | SWT.ICON_QUESTION);
		msgBox.setText(Messages.getString("DeleteSpaceFromSystemAction.DeleteTxt"));
		msgBox.setMessage(Messages.getString("DeleteSpaceFromSystemAction.ConfirmDeleteSpaceFromSystem"));
		if (msgBox.open() == SWT.OK) { 
			if (obj instanceof ISpace) {
				IIdentity id = CollaberUIPlugin.getIdentity(site
						.getWorkbenchWindow());
				id.removeSpaceFromSystem((ISpace) obj);
			}
		}

	}

}
