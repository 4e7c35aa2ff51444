/*
 * Opens a message dialog with the contacts of every member of the space selected in a tree viewer,
 * using the identity the plugin returns for the site's workbench window. Enablement follows the
 * selection passed to selectionChanged, while run reads the viewer's selection directly.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.SendMessageDialog;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchSite;

public class SendMessageToSpace extends SelectionDispatchAction {

	private IWorkbenchSite site;
	private TreeViewer viewer;

	public SendMessageToSpace(IWorkbenchSite site, TreeViewer viewer) {
		super(site);
		this.site = site;
		this.viewer = viewer;
		setText(Messages.getString("SendMessageToSpace.SendMessageToMembersTxt")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		ISelection selection = viewer.getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		if (obj instanceof ISpace) {
			ISpace sp = ((ISpace) obj);
			IMember[] mems = sp.getMembers();
			// One contact per member, in the same order; a space without members gives an empty
			// array.
			IContact[] con = new IContact[mems.length];
			for (int i = 0; i < mems.length; i++) {
				con[i] = mems[i].getContact();
			}
			SendMessageDialog dialog = new SendMessageDialog(
					CollaberUIPlugin.getIdentity(site.getWorkbenchWindow()),
					con);
			dialog.open();
			return;
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// Only the first element decides, so a multi-selection starting with a space still enables
		// the action.
		if (obj instanceof ISpace) {
			this.setEnabled(true);
		} else {
			this.setEnabled(false);
		}
	}

}
