/*
 * Runs the address book editor's add-address operation as a workbench action whose command id is
 * ADD_ADDRESS. setEditor must give it the target editor before run is invoked.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddAddressAction extends SelectionProviderAction {

	public static final String ADD_ADDRESS = "com.norbero.collaber.workspace.addressbook.ui.addAddress";

	private AddressBookToolEditor activeEditor;

	protected AddAddressAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(ADD_ADDRESS);
	}

	@Override
	public void run() {
		try {
			// activeEditor stays null until setEditor is called. Any exception from the editor is
			// printed here and not passed on, so the action itself never fails.
			activeEditor.addNewAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditor(AddressBookToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	public ImageDescriptor getImageDescriptor() {
		return AddressBookUIImages.NEW;
	}
}
