/*
 * Editor input for the message history that wraps a history manager. getAdapter hands out the
 * input itself as its persistable element, getFactoryId names the factory meant to restore it, and
 * saveState stores the identity and account IDs reached through the manager. Any two instances
 * compare equal, so an editor lookup by input matches a history editor that is already open.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class MessageHistoryInput implements IEditorInput, IPersistableElement {

	private IMessageHistoryManager manager;

	public MessageHistoryInput(IMessageHistoryManager messageHistoryManager) {
		this.manager = messageHistoryManager;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return CollaberUiImages.TOOL;
	}

	public String getName() {
		return Messages.getString("MessageHistoryInput.MessageHistoryName"); //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return Messages.getString("MessageHistoryInput.MessageHistoryToolTip"); //$NON-NLS-1$
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IPersistableElement.class)) {
			return this;
		}
		return null;
	}

	public IMessageHistoryManager getManager() {

		return manager;
	}

	@Override
	public String getFactoryId() {
		return "com.norbero.collaber.ui.messagehistoryeditorinputfactory"; //$NON-NLS-1$
	}

	@Override
	public void saveState(IMemento memento) {
		// The memento keys come from the message resources, so the restoring factory has to read
		// the same keys.
		IIdentity id = manager.getIdenttity();
		IAccount acc = id.getAccount();
		memento.putString(
				Messages.getString("MessageHistoryInput.IdentityIDLbl"), id.getID()); //$NON-NLS-1$
		memento.putString(
				Messages.getString("MessageHistoryInput.AccountIDLbl"), acc.getID()); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MessageHistoryInput) {
			return true;
		} else
			return false;
	}
}
