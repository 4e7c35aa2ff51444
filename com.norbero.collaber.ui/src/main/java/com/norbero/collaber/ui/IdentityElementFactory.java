/*
 * Saves and restores identities for workbench persistence. As an adapter factory, it wraps any
 * IIdentity in a persistable element that names this factory by ID and writes only its account's
 * ID under "AccountID". On restore, createElement looks for the account with that ID among the
 * plugin's accounts and returns that account's default identity. An identity that was not the
 * default therefore comes back as the default one.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class IdentityElementFactory implements IElementFactory, IAdapterFactory {

	public static String ID = "com.norbero.collaber.ui.IdentityInput";

	class PersistableIdentity implements IPersistableElement {

		private IIdentity identity;

		public PersistableIdentity(IIdentity identity) {
			this.identity = identity;
		}

		@Override
		public String getFactoryId() {
			return ID;
		}

		@Override
		public void saveState(IMemento memento) {
			memento.putString("AccountID", identity.getAccount().getID());
		}

	}

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			if (acc.getID().equals(accID)) {
				return acc.getDefaultIdentity();
			}

		}
		// If no account has the saved ID, null is returned.
		return null;
	}

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IPersistableElement.class
				&& adaptableObject instanceof IIdentity) {
			return new PersistableIdentity((IIdentity) adaptableObject);
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { IPersistableElement.class };
	}

}
