/*
 * Lets the workbench save and restore workspace inputs. As an adapter factory it gives each
 * IWorkSpace an IPersistableElement that writes the account ID and the space ID into a memento
 * tagged with ID. As an element factory it reads those keys back, finds the account with that ID,
 * and looks the space up in the account's default identity. It returns null when no account
 * matches.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.workspace.IWorkSpace;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class WorkspaceElementFactory implements IElementFactory,IAdapterFactory {

	/**
	 * Written by getFactoryId into saved state and used to find this factory again on restore.
	 */
	public static String ID="com.norbero.collaber.workspace.WorkspaceInput";

	class PersistableWorkspace implements IPersistableElement {
		private IWorkSpace space;

		public PersistableWorkspace(IWorkSpace space) {
			this.space = space;
		}

		@Override
		public String getFactoryId() {
			return ID;
		}

		@Override
		public void saveState(IMemento memento) {
			IAccount acc=space.getIdentity().getAccount();
			memento.putString("AccountID", acc.getID());
			memento.putString("spaceID", space.getID());
		}
	}
	
	@Override
	public IAdaptable createElement(IMemento memento) {
		// The keys must match the ones saveState writes, "AccountID" and "spaceID".
		String accID = memento.getString("AccountID");
		for (IAccount acc : CollaberPlugin.getCollaber().getAccounts()) {
			if (acc.getID().equals(accID)) {
				return acc.getDefaultIdentity().getSpace(memento.getString("spaceID"));
			}
		}
		return null;
	}
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Adapts only to IPersistableElement, and only for IWorkSpace objects; every other request
		// gets null.
		if (adapterType == IPersistableElement.class
				&& adaptableObject instanceof IWorkSpace) {
			return new PersistableWorkspace((IWorkSpace) adaptableObject);
		}
		return null;
	}
	@Override
	public Class[] getAdapterList() {
		return new Class[] { IPersistableElement.class };
	}
}
