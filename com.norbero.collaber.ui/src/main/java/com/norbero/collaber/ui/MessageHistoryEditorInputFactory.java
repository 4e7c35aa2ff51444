/*
 * Rebuilds a message history editor input from a saved memento by matching its stored account ID
 * against the plugin's current accounts; the input wraps that account's default identity's history
 * manager.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.ui.actions.MessageHistoryInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * An Element factory to create message history editor input objects from a
 * stored memento.
 * 
 */
public class MessageHistoryEditorInputFactory implements IElementFactory {

	public static final String ID = "com.norbero.collaber.ui.messagehistoryeditorinputfactory";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String accID = memento.getString("AccountID");
		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		for (IAccount acc : accs) {
			if (acc.getID().equals(accID)) {
				return new MessageHistoryInput(acc.getDefaultIdentity()
						.getMessageHistoryManager());
			}
		}
		// Reached when no account matches, including a memento without the key; a null result
		// means the input cannot be restored.
		return null;
	}

}
