/*
 * Action that starts editing the selected address through the editor's editBWidgetSelected. It is
 * enabled according to the own-or-any edit permission for the first selected element, and
 * setEditor must be called before selections or runs reach it.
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

public class EditAddressAction extends SelectionProviderAction {
	private AddressBookToolEditor activeEditor;
	private static final String EDIT_ADDRESS = "com.norbero.collaber.workspace.addressbook.ui.editAddress";

	protected EditAddressAction(IWorkbenchSite provider, String text) {
		super(provider.getSelectionProvider(), text);
		setActionDefinitionId(EDIT_ADDRESS);
	}

	@Override
	public void run() {
		try {
			// Any exception from the editor is printed and not rethrown.
			activeEditor.editBWidgetSelected();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditor(AddressBookToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return AddressBookUIImages.EDIT;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// An empty selection leaves the enabled state unchanged; any other first element is
		// treated as an IAddress.
		Object obj = selection.getFirstElement();
		if (obj != null) {
			setEnabled(canEdit(obj));
		}
	}

	/**
	 * Chooses the edit-own permission when the address creator equals the identity contact of the
	 * editor space's member, otherwise the edit-any permission, and checks it against the tool's
	 * identity member.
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
