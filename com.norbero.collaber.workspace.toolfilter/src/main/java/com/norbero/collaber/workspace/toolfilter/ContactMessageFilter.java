/*
 * Restricts the active editor's messages to those sent by or to one contact picked in the filter
 * view. Attaching to an IMessageHistoryManager tool builds a single contact group from the
 * identity's contacts and subscribes to that identity's contact events. Adds and removes then
 * update the group and refresh the view's viewer. A selection that falls inside the group becomes
 * the current contact, which select checks for each element; init must supply the viewer before
 * any contact event arrives, since the refresh uses it.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.ui.AbstractEditorContentFilter;
import com.norbero.collaber.ui.ElementGroup;

import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Contact Filter.
 */
public class ContactMessageFilter extends AbstractEditorContentFilter
		implements IContactListener {

	/**
	 * The view's tree viewer, given by init; it is refreshed on the UI thread when contacts are
	 * added or removed.
	 */
	private StructuredViewer viewer;
	private IIdentity identity;
	private ElementGroup<IContact> contactGroup;
	/**
	 * What the view's content provider shows for this filter: one contact group while attached, an
	 * empty array after dettach, and null before the first attach.
	 */
	private Object[] elements;
	/**
	 * Contact currently chosen in the view, or null to let every element through.
	 */
	private IContact contact;
	private IMessageHistoryManager manager;

	public ContactMessageFilter() {
	}

	public void init(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * A tool that is not an IMessageHistoryManager leaves the previous state untouched, so
	 * getElements still returns whatever it held before.
	 */
	public void attach(Object tool) {
		if (tool instanceof IMessageHistoryManager) {
			manager = (IMessageHistoryManager) tool;
			identity = manager.getIdenttity();
			identity.addContactListener(this);
			IContact[] contacts = identity.getContacts();

			contactGroup = new ElementGroup<IContact>(Messages.getString("ContactMessageFilter.Contacts")); //$NON-NLS-1$
			for (IContact eachContact : contacts) {
				contactGroup.add(eachContact);
			}

			// The group object itself is shown, so later adds and removes on it appear after a
			// refresh without rebuilding this array.
			elements = new Object[] { contactGroup };
		}
	}

	/**
	 * Must follow an attach with a history manager, since it unsubscribes from that manager's
	 * identity.
	 */
	public void dettach() {
		identity.removeContactListener(this);
		contactGroup = null;
		elements = new Object[0];
	}

	public void dispose() {

	}

	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object obj = ss.getFirstElement();
			// Only objects inside this filter's group are taken; any other first element, or an
			// empty selection, clears the contact, while a non-structured selection keeps the last
			// one.
			if (contactGroup != null && ((ElementGroup) contactGroup).contains(obj)) {
				contact = (IContact) obj;
			} else {
				contact = null;
			}
		}
	}

	@Override
	public Object[] getElements() {
		return elements;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		// With no contact selected every element passes; once a contact is selected only the
		// messages from or to that contact pass.
		if (contact == null) {
			// no issues
			return true;
		}
		// While a contact is chosen, any element that is not an IMessage is hidden.
		return element instanceof IMessage && (contact.equals(((IMessage) element).getFrom())
				|| Arrays.asList(((IMessage) element).getTo()).contains(contact));
	}

	public void contactAdded(IContact con) {
		contactGroup.add(con);
		refreshViewer();
	}

	/**
	 * Refresh Viewer
	 */
	private void refreshViewer() {
		// asyncExec queues the refresh on the UI thread, so contact events delivered on any thread
		// can call this.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				viewer.refresh();
			}
		});
	}

	public void contactRemoved(IContact con) {
		contactGroup.remove(con);
		refreshViewer();
	}

	public void contactStatusChanged(IContact con) {

	}

	public void contactPropertiesChanged(IContact con) {

	}
}
