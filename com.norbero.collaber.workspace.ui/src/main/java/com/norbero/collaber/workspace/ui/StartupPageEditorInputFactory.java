/*
 * Rebuilds a StartPageEditorInput from the memento that StartPageEditorInput.saveState wrote.
 * createElement scans the plugin's accounts for the saved account ID and asks each matching
 * account's default identity for the saved space ID. It returns the first hit wrapped as an input,
 * or null when none is found.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.IWorkSpace;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class StartupPageEditorInputFactory implements IElementFactory {

	/**
	 * StartPageEditorInput.getFactoryId returns this value, so saved state points back to this
	 * factory.
	 */
	public static final String ID = "com.norbero.collaber.workspace.StatupPageInput";

	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");

		for (IAccount acc : CollaberPlugin.getCollaber().getAccounts()) {
			// A missing AccountID entry leaves accID null, so no account matches and null is
			// returned.
			if (acc.getID().equals(accID)) {
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				// If this account's default identity lacks the space, the loop moves on to later
				// accounts.
				if (space != null) {
					return new StartPageEditorInput((IWorkSpace) space);
				}
			}
		}
		return null;
	}

}
