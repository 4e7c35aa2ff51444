/*
 * Invites selected contacts into a space and is enabled only while the first selected element is a
 * space or a contact. run reads the current selection from the site's provider and fetches the
 * identity's spaces. If any space grants the identity's member the invite permission, it opens an
 * InviteContactDialog once; otherwise it shows an error box saying there are either no spaces or
 * no permission. The space found only gates the dialog and is not passed to it.
 */
package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.InviteContactDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class InviteContactAction extends SelectionProviderAction {

    private ISelectionProvider selectionProvider;
    private IWorkbenchPartSite site;

    public InviteContactAction(IWorkbenchPartSite site) {
	super(site.getSelectionProvider(),
		Messages.getString("InviteContactAction.InviteToSpaceTxt")); //$NON-NLS-1$
	this.site = site;
	selectionProvider = site.getSelectionProvider();
	setToolTipText(Messages
		.getString("InviteContactAction.InviteContactTxt")); //$NON-NLS-1$
	setImageDescriptor(CollaberUiImages.INVITECON);
    }

    public void run() {

	// check the Spaces
	ISpace[] spaces;
	ISelection selection = selectionProvider.getSelection();
	spaces = CollaberUIPlugin
		.getIdentity(site.getWorkbenchWindow()).getSpaces(); // get
	// the
	// spaces
	boolean spaceInvitationPermitted = false;

	// Only the first space whose PERMISSION_INVITE_MEMBER check passes opens the dialog. With
	// spaces A (denied), B and C (allowed), A is skipped, the dialog opens once for B, and C is
	// never checked.
	for (ISpace space : spaces) {

	    if (!space.getPermission("PERMISSION_INVITE_MEMBER").check( //$NON-NLS-1$
		    space.getIdentityMember())) {
		continue;
	    }

	    else {

		// Getting the Selected users.
		InviteContactDialog dialog = new InviteContactDialog(site
			.getShell(),
			CollaberUIPlugin.getIdentity(site.getWorkbenchWindow()),
			selection);

		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		if (ret == SWT.OK) {

		    MessageDialog
			    .openInformation(new Shell(),
				    Messages.getString("InviteContactAction.InviteContactTxt"), Messages.getString("InviteContactAction.InvitationSendToContactTxt")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The flag is set whether the dialog was confirmed or cancelled, so cancelling shows no
		// error below.
		spaceInvitationPermitted = true;
		break;
	    }
	}
	// An empty space list also leaves the flag false, so it must be tested first to report no
	// spaces rather than no permission.
	if (spaces.length == 0) {

	    final MessageBox msg = new MessageBox(new Shell(), SWT.ICON_ERROR
		    | SWT.OK);
	    // Setting the Message for PopUp.

	    msg.setMessage(Messages
		    .getString("InviteContactAction.ErrorNoSpacesTxt")); //$NON-NLS-1$
	    msg.setText(Messages.getString("InviteContactAction.ErrorTxt")); //$NON-NLS-1$
	    msg.open();
	} else if (!spaceInvitationPermitted) {

	    final MessageBox msg = new MessageBox(new Shell(), SWT.ICON_ERROR
		    | SWT.OK);
	    msg.setMessage(Messages
		    .getString("InviteContactAction.ErrorNopermissiontoInviteTxt")); //$NON-NLS-1$
	    msg.setText(Messages.getString("InviteContactAction.ErrorTxt")); //$NON-NLS-1$
	    msg.open();

	}

    }

    @Override
    public void selectionChanged(ISelection selection) {

	super.selectionChanged(selection);
    }

    /**
     * An empty selection yields a null first element and disables the action. Only the first
     * element is tested, so further selected items of any type do not matter.
     */
    public void selectionChanged(IStructuredSelection selection) {

	Object obj = selection.getFirstElement();
	if (obj instanceof ISpace || obj instanceof IContact) {
	    setEnabled(true);
	} else {
	    setEnabled(false);
	}
    }
}
