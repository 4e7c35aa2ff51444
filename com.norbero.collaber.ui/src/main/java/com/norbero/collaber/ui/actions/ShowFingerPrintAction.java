/*
 * Shows a contact's fingerprint in an information dialog, with separators between its groups of
 * four characters. The selected element, either a contact or a member's contact, decides both
 * whether the action is enabled and which fingerprint is shown. The constructor registers the
 * action with the site's selection provider, so selection changes reach selectionChanged.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Show FingerPrint of a contact.
 * 
 * 
 */
public class ShowFingerPrintAction extends SelectionDispatchAction {

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			IContact contact = null;
			if (element instanceof IContact) {
				contact = (IContact) element;
			} else if (element instanceof IMember) {
				IMember member = (IMember) element;
				contact = member.getContact();
			}
			if (contact != null) {
				IIdentity identity = contact.getIdentity();
				// Enabled only for another person's contact, not the identity's own.
				if (!identity.getID().equals(contact.getID())) {
					setEnabled(true);
					return;
				}
			}
		}
		setEnabled(false);
	}

	@Override
	public void run(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			IContact contact = null;
			if (element instanceof IContact) {
				contact = (IContact) element;
			} else if (element instanceof IMember) {
				IMember member = (IMember) element;
				contact = member.getContact();
			} else {
				// Any other element type ends the run without showing a dialog.
				return;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append(contact.getFingerPrint());

			// Put separators at regular intervals
			int res = buffer.length() / 4;
			// Decrementing drops the end position so no separator trails the last group; for a
			// 16-character fingerprint res goes from 4 to 3, and inserts land at 12, 8 and 4,
			// giving xxxx-xxxx:xxxx-xxxx.
			res--;
			// Inserting from the end backwards keeps the earlier positions valid after each
			// insertion.
			while (res > 0) {
				// Positions that are multiples of eight get a colon and the others a dash, so
				// dashes and colons alternate.
				if (((4 * res) % 8) == 0)
					buffer.insert((4 * res), ':');
				else
					buffer.insert((4 * res), '-');
				res--;
			}
			MessageDialog
					.openInformation(
							getShell(),
							Messages.getString("ShowFingerPrintAction.DigitalFingerPrintTxt") + contact.getAlaise(), //$NON-NLS-1$
							buffer.toString());
		}
	}

	public ShowFingerPrintAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("ShowFingerPrintAction.ShowFingerPrintTxt")); //$NON-NLS-1$
		ISelectionProvider provider = site.getSelectionProvider();
		provider.addSelectionChangedListener(this);
	}
}
