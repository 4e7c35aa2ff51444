/*
 * Workbench action that asks the user for an address file and hands the chosen path to the address
 * book tool's import. The file dialog's filters are built from every extension contributed to the
 * AddressEntry extension point. The constructor binds the action to the site's selection provider
 * and to its command id. Failures anywhere in run are caught and printed, so the action never
 * throws.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.workspace.addressbook.IAddressBookTool;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ImportAddressAction extends SelectionProviderAction {

	private static final String IMPORT_ADDRESS = "com.norbero.collaber.workspace.addressbook.ui.importAddress"; //$NON-NLS-1$
	private IAddressBookTool tool;

	protected ImportAddressAction(IAddressBookTool tool, IWorkbenchSite site,
			String text) {
		super(site.getSelectionProvider(), text);
		this.tool = tool;
		// Associates the action with this command id so key bindings or menus bound to that
		// command can invoke it.
		setActionDefinitionId(IMPORT_ADDRESS);
	}

	// this method will import the addresses
	public void run() {
		FileDialog fd;
		try {
			fd = new FileDialog(new Shell());
			fd.setText(Messages.getString("ImportAddressAction.SelectFile")); //$NON-NLS-1$
			fd.setFilterExtensions(getSupportedExtensions());
			// open returns null when the user cancels, which skips the import.
			String selectedFile = fd.open();
			if (selectedFile != null && tool != null) {
				tool.importAddressFromFile(selectedFile);
			}
		} catch (Exception e) {
			// The exception is only printed; run returns normally and nothing reports the failure
			// to the user.
			e.printStackTrace();
		}
	}

	// builds the file filters from the extensions contributed to the AddressEntry point
	private String[] getSupportedExtensions() {
		// One "*.ext" pattern is added per configuration element of each extension, with the
		// attribute trimmed, so an extension value " csv " yields "*.csv"; no contributions give
		// an empty array.
		ArrayList<String> fileExtensions = new ArrayList<String>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.workspace.addressbook.AddressEntry"); //$NON-NLS-1$

		IExtension[] extensions = extensionPoint.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				fileExtensions.add("*." //$NON-NLS-1$
						+ elements[j].getAttribute("extension").trim()); //$NON-NLS-1$
			}
		}
		return fileExtensions.toArray(new String[0]);
	}

	public ImageDescriptor getImageDescriptor() {
		return AddressBookUIImages.NEW;
	}
}
