package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.FindUserDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewSite;

/**
 * Finds users in the known contacts and the contact directories and adds the chosen ones to the
 * identity's contacts.
 */
public class AddContactAction extends Action {

	private final IViewSite site;
	private final TreeViewer viewer;

	public AddContactAction(IViewSite site, TreeViewer viewer) {
		this.site = site;
		this.viewer = viewer;
		setText(com.norbero.collaber.ui.internal.Messages.getString("FindUserDialog.AddContactTxt")); //$NON-NLS-1$
		setToolTipText(getText());
		setImageDescriptor(CollaberUiImages.ADDCONTACT);
	}

	@Override
	public void run() {
		IIdentity identity = CollaberUIPlugin.getIdentity(site.getWorkbenchWindow());
		FindUserDialog dialog = new FindUserDialog(identity, site.getShell(),
				com.norbero.collaber.ui.internal.Messages.getString("AddReceipentsDialog.AddTxt")); //$NON-NLS-1$
		// Cancel adds nothing and leaves the viewer as it was.
		if (dialog.open() != Window.OK) {
			return;
		}
		// Each selected object is cast to IContact; any other type throws ClassCastException
		// partway through the loop.
		for (Object obj : dialog.getSelectedContacts()) {
			// a contact found in a directory is already known to the identity: addContact makes it one of its contacts
			identity.addContact((IContact) obj);
		}
		// Refreshed once, after all chosen contacts are added.
		viewer.refresh();
	}
}
