package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.internal.dialogs.AuthenticateDialog;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Opens the authenticate dialog for the one selected contact or member.
 */
public class AuthenticateContactAction extends SelectionDispatchAction {

	public AuthenticateContactAction(IWorkbenchSite site) {
		super(site);
		setText(com.norbero.collaber.ui.propertypages.Messages.getString("ContactPropertyPage.AuthContactTxt")); //$NON-NLS-1$
		ISelectionProvider provider = site.getSelectionProvider();
		provider.addSelectionChangedListener(this);
		selectionChanged(new SelectionChangedEvent(provider, provider.getSelection()));
	}

	private IContact getContact(IStructuredSelection selection) {
		Object element = selection.size() == 1 ? selection.getFirstElement() : null;
		if (element instanceof IMember) {
			return ((IMember) element).getContact();
		}
		return element instanceof IContact ? (IContact) element : null;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(getContact(selection) != null);
	}

	@Override
	public void run(IStructuredSelection selection) {
		IContact contact = getContact(selection);
		if (contact != null) {
			new AuthenticateDialog(getShell(), contact).open();
		}
	}
}
