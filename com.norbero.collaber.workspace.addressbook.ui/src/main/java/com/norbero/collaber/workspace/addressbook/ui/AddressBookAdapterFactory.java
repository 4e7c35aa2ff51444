/*
 * Supplies UI, editor-input and script adapters for addresses and address book tools through the
 * platform adapter manager. registerAdapters registers one factory for both IAddress and
 * IAddressBookTool. The manager then calls getAdapter with the object and the requested type. The
 * two UI adapters are shared static instances used for every object. A new editor input or script
 * element is built on each request.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class AddressBookAdapterFactory implements IAdapterFactory {

	private static CollaberAddressUIAdapter addressUIAdapter = new CollaberAddressUIAdapter();

	private static AddressBookToolUIAdapter addressbookToolUIAdapter = new AddressBookToolUIAdapter();

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// The three UI adapter types share one answer. The factory is registered only for
		// addresses and tools, so anything that is not an IAddress here is treated as a tool.
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof IAddress) {
				return addressUIAdapter;
			}
			return addressbookToolUIAdapter;
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof IAddressBookTool) {
				IAddressBookTool tool = (IAddressBookTool) adaptableObject;
				return new AddressBookEditorInput(tool);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof IAddressBookTool) {
				return new AddressBookToolElement(
						(IAddressBookTool) adaptableObject);
			} else if (adaptableObject instanceof IAddress) {
				return new CollaberAddressElement((IAddress) adaptableObject);
			}
		}
		// Reached for unsupported adapter types and for adaptable kinds that the matching branch
		// does not handle.
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// Must list exactly the types getAdapter answers, because the adapter manager only routes
		// these types to this factory.
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class, ICollaberEditorInput.class,
				Scriptable.class };
	}

	public static void registerAdapters() {
		AddressBookAdapterFactory factory = new AddressBookAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, IAddress.class);
		manager.registerAdapters(factory, IAddressBookTool.class);
	}

}
