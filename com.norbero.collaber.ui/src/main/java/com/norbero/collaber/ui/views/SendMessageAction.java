/*
 * Enables the action only when the first selected element is a contact or a member. Running it
 * opens a SendMessageDialog addressed to that contact, with a member first resolved to its
 * contact, and the contact's own identity passed as the first argument. Any other first element
 * opens a dialog without recipients, for the identity of the site's workbench window.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class SendMessageAction extends SelectionDispatchAction {

	/**
	 * Kept only for the fallback branch of run, which needs the workbench window to look up an
	 * identity.
	 */
	private IWorkbenchSite site;

	public SendMessageAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("SendMessageAction.SendMessageTxt"));
		setToolTipText(Messages.getString("SendMessageAction.SendMessageTxt"));
		setImageDescriptor(CollaberUiImages.MESSAGE);
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// An empty selection gives a null first element, which fails both instanceof tests and
		// disables the action.
		if (!(obj instanceof IContact) && !(obj instanceof IMember)) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj instanceof IContact) {
			IContact con = (IContact) obj;
			SendMessageDialog composite = new SendMessageDialog(
					con.getIdentity(), new IContact[] { con });
			composite.open();
		} else if (obj instanceof IMember) {
			IMember mem = (IMember) obj;
			// A member is reduced to its contact, so the dialog gets the same two arguments as in
			// the contact case.
			IContact con = mem.getContact();
			SendMessageDialog composite = new SendMessageDialog(
					con.getIdentity(), new IContact[] { con });
			composite.open();
		} else {
			// Reached for any other first element, including null, which opens a dialog with no
			// preset recipients.
			SendMessageDialog composite = new SendMessageDialog(
					CollaberUIPlugin.getIdentity(site.getWorkbenchWindow()));
			composite.open();
		}
	}
}
