/*
 * Workbench action, tied to a command id, that asks the active address book editor to change the
 * photo of the selected address. Whether it is enabled depends on the current user's edit
 * permission for that address. setEditor must be called before any selection change or run,
 * because both of them use the editor.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ChangePhotoAction extends SelectionProviderAction {
	private AddressBookToolEditor activeEditor;
	private static final String CHANGE_PHOTO = "com.norbero.collaber.workspace.addressbook.ui.changePhoto";

	protected ChangePhotoAction(IWorkbenchSite provider, String text) {
		super(provider.getSelectionProvider(), text);
		setActionDefinitionId(CHANGE_PHOTO);
	}

	@Override
	public void run() {
		try {
			// Any exception from the editor is printed and not rethrown.
			activeEditor.changePhoto();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditor(AddressBookToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return AddressBookUIImages.CHANGE_PHOTO;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Only the first selected element is checked; an empty selection leaves the enabled state
		// as it was.
		Object obj = selection.getFirstElement();
		if (obj != null) {
			setEnabled(canEdit(obj));
		}
	}

	/**
	 * An address counts as the user's own when its creator equals the identity contact of the
	 * editor space's member. In that case the edit-own permission is checked, otherwise the
	 * edit-any permission, both against the tool's identity member.
	 */
	boolean canEdit(Object obj) {
		IAddress address = (IAddress) obj;
		IContact contact = address.getCreator();
		IMember member = activeEditor.getSpace().getIdentityMember();
		if (contact.equals(member.getSpace().getIdentityContact())) {
			return address.getTool()
					.getPermission(
							IAddressBookTool.PERMISSION_EDIT_OWN_ADDRESS)
					.check(address.getTool().getIdentityMember());
		} else {
			return address
					.getTool()
					.getPermission(
							IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS)
					.check(address.getTool().getIdentityMember());
		}
	}
}
