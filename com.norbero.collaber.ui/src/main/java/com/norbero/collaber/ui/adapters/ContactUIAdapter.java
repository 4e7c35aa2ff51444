/*
 * Adapts a contact for the UI. Its label, status bar text and rename all use the contact's alias,
 * its link is a collaber URI built from its ID, and deleting it removes it from its owning
 * identity. Each method casts the element to IContact.
 */
package com.norbero.collaber.ui.adapters;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;

public class ContactUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IContact con = (IContact) element;
		return "collaber://CONTACTS/" + con.getID();
	}

	@Override
	public boolean canRename(Object obj) {
		return true;
	}

	@Override
	public void setName(Object obj, String name) {
		((IContact) obj).setAlaise(name);
	}

	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return CollaberUiImages.CONTACT;
	}

	public String getLabel(Object object) {
		return ((IContact) object).getAlaise();
	}

	public void delete(IWorkbenchSite site, Object obj) {
		IContact contact = (IContact) obj;
		// The contact is removed through the identity that owns it.
		contact.getIdentity().removeContact(contact);
	}

	@Override
	public boolean canDelete(Object obj) {
		return true;
	}
}
