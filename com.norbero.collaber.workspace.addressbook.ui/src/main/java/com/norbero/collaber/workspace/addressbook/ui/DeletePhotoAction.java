/*
 * Action that asks the active editor to delete the photo of the selected address. It is enabled
 * only when the first selected element has a photo and the current user may edit it, using the
 * same own-or-any permission check as the other address actions. setEditor must be called before
 * selections arrive.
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

public class DeletePhotoAction extends SelectionProviderAction {
	private AddressBookToolEditor activeEditor;
	private static final String DELETE_PHOTO_ACTION = "com.norbero.collaber.workspace.addressbook.ui.deletePhoto";

	protected DeletePhotoAction(IWorkbenchSite provider, String text) {
		super(provider.getSelectionProvider(), text);
		setActionDefinitionId(DELETE_PHOTO_ACTION);
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// Unlike the change-photo action, an empty selection or an address without a photo
		// disables this action instead of leaving its state unchanged.
		IAddress address = (IAddress) selection.getFirstElement();
		if (address != null && address.getPhoto() != null) {
			setEnabled(canEdit(address));
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void run() {
		try {
			// Any exception from the editor is printed and not rethrown.
			activeEditor.deletePhoto();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditor(AddressBookToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return AddressBookUIImages.DELETE_PHOTO;
	}

	/**
	 * The creator is compared with the identity contact of the editor space's member; a match
	 * checks the edit-own permission, otherwise the edit-any permission, both against the tool's
	 * identity member.
	 */
	boolean canEdit(IAddress address) {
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
