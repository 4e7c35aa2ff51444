/*
 * Context-menu action delegate that keeps the single IContact of the current selection and, when
 * run, starts a chat with it through the ChatWindowManager of that contact's identity.
 */
package com.norbero.collaber.chat.ui;

import com.norbero.collaber.core.IContact;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the chat window with the contact selected in the contacts view (its context menu).
 */
public class ChatAction implements IObjectActionDelegate {

	private IContact contact;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	@Override
	public void run(IAction action) {
		if (contact != null) {
			ChatWindowManager.getInstance(contact.getIdentity()).startChat(contact);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		Object element = selection instanceof IStructuredSelection s && s.size() == 1 ? s.getFirstElement() : null;
		// Any other selection, including several items or a non-contact, clears the contact, so
		// run does nothing.
		contact = element instanceof IContact ? (IContact) element : null;
	}
}
