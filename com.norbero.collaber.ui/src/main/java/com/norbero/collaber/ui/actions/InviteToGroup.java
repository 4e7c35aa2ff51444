/*
 * Context action that invites contacts into a space. It is enabled only when the first selected
 * element is a space. run hands the whole selection and the site's identity to the contact dialog,
 * which opens blocking.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.InviteContactDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchSite;

public class InviteToGroup extends SelectionDispatchAction {

	public InviteToGroup(IWorkbenchPartSite site) {
		super(site);
		setText(Messages.getString("InviteToGroup.InviteToSpaceTxt"));
		setImageDescriptor(CollaberUiImages.INVITECON);
	}

	@Override
	public void run(IStructuredSelection selection) {
		IWorkbenchSite site = getSite();
		InviteContactDialog dialog = new InviteContactDialog(site.getShell(),
				CollaberUIPlugin.getIdentity(site.getWorkbenchWindow()),
				selection);
		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		// The dialog's return code is compared with SWT.OK, and only that result shows the
		// invitation-sent notice, so a cancelled dialog shows nothing further.
		if (ret == SWT.OK) {
			MessageDialog
					.openInformation(
							new Shell(),
							Messages.getString("InviteToGroup.InviteContactTxt"),
							Messages.getString("InviteToGroup.InvitationSentTxt"));
		}

	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj instanceof ISpace) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

}
