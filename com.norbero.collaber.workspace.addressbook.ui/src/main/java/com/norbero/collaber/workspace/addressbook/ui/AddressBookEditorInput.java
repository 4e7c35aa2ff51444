/*
 * Wraps one address book tool as the input of the address book editor. It identifies the tool by
 * object identity for equality and hashing. saveState writes the account, space and tool IDs so
 * that AddressBookEditorInputFactory can find the tool again when the workbench restores editors.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class AddressBookEditorInput implements ICollaberEditorInput,
		IPersistableElement {

	private IAddressBookTool tool;

	public AddressBookEditorInput(IAddressBookTool tool) {
		this.tool = tool;
	}

	@Override
	public Object getObject() {
		return tool;
	}

	@Override
	public boolean exists() {
		// Always reporting true lets the workbench keep this input in its list of recent editors.
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return AddressBookUIImages.ADDRESSBOOK_TOOL;
	}

	@Override
	public String getName() {
		return tool.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return this;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	@Override
	public String getFactoryId() {
		return AddressBookEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		// Walks tool to space to identity to account. Each step must be non-null, or saving
		// throws.
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		// The three keys must match the ones AddressBookEditorInputFactory.createElement reads.
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AddressBookEditorInput) {
			// Equal only when both inputs wrap the very same tool object. This is how
			// page.findEditor matches an open editor to a tool.
			if (this.tool == ((AddressBookEditorInput) obj).getObject()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Consistent with equals, because equal inputs share the same tool instance.
		return tool.hashCode();
	}

	@Override
	public String getEditorID() {
		// Must equal the editor id passed to openEditor in AddressBookToolUIAdapter.open.
		return "com.norbero.collaber.workspace.addressbookeditor";
	}

}
