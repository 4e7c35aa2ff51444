/*
 * Adapts address objects to the generic workbench UI by supplying links, labels, parent lookup,
 * and delete, rename, copy and paste checks and actions. Labels and renames both use property 2,
 * so the name shown is the one setName writes. Delete and rename checks pick an own or any
 * permission by comparing the creator with the space's identity member, then check it against the
 * tool's identity member.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;

public class CollaberAddressUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		// Link shape: space id, then tool id, then address id, under fixed SPACES, TOOLS and
		// ADDRESS segments.
		IAddress address = ((IAddress) element);
		return "collaber://SPACES/"
				+ address.getTool().getSpace().getID() + "/TOOLS/"
				+ address.getTool().getID() + "/ADDRESS/"
				+ address.getID();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return super.getImageDescriptor(object);
	}

	@Override
	public String getLabel(Object object) {
		// Property 2 is the full name; the status bar text reuses this same value.
		return ((IAddress) object)
				.getProperty(2);
	}

	@Override
	public Object getParent(Object object) {
		return ((IAddress) object).getTool();
	}
	@Override
	public String getStatusBarString(Object element) {
		return getLabel(element);
	}
	@Override
	public boolean canDelete(Object obj) {
		IAddress address = (IAddress) obj;
		IContact contact = address.getCreator();
		// The creator is compared with the principal's contact: a match selects the own-address
		// permission, otherwise the any-address permission applies.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return address.getTool()
					.getPermission("PERMISSION_DELETE_OWN_ADDRESS")
					.check(address.getTool().getIdentityMember());
		} else {
			return address
					.getTool()
					.getPermission(
							IAddressBookTool.PERMISSION_DELETE_ANY_ADDRESS)
					.check(address.getTool().getIdentityMember());
		}
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IAddress address = (IAddress) obj;
		address.getTool().deleteAddress(address);
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IAddress address = (IAddress) obj;
		return address.getTool().getSpace().getIdentityMember();
	}

	@Override
	public boolean canRename(Object obj) {
		IAddress address = (IAddress) obj;
		IContact contact = address.getCreator();
		// Same own-or-any choice as canDelete, using the edit permissions instead of the delete
		// ones.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return address.getTool()
					.getPermission(IAddressBookTool.PERMISSION_EDIT_OWN_ADDRESS)
					.check(address.getTool().getIdentityMember());
		} else {
			return address
					.getTool()
					.getPermission(
							IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS)
					.check(address.getTool().getIdentityMember());
		}
	}

	/**
	 * Renaming an address changes its full name, the label shown for it.
	 */
	@Override
	public void setName(Object obj, String name) {
		IAddress address = (IAddress) obj;
		// The new name goes into the full-name property before saveAddress stores the address.
		address.setProperty(2, name);
		address.saveAddress();
	}
	@Override
	public boolean canCopy(Object obj){
		return true;
	}
	@Override
	public boolean canPaste(Object src, Object dst) {
		IAddressBookTool tool = ((IAddress) src).getTool();
		// Returns true only when dst is an address whose tool differs from src's tool; a
		// non-address dst or the same tool gives false.
		if (dst instanceof IAddress) {
			if (((IAddress) dst).getTool() != tool) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void paste(Object src, Object dst) {
		IAddressBookTool tool = null;
		if(src instanceof IAddress){
			tool = ((IAddress)src).getTool();
		}
		// The tool is taken from src; when src is not an address, nothing is pasted.
		if(tool != null){
			tool.copyAddress((IAddress)dst);
		}
	}
}
