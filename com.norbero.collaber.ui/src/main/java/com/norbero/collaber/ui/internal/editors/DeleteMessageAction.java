/*
 * Deletes each message in the current selection through the history manager, first removing every
 * attachment of that message from the identity's document store; selected elements that are not
 * messages are skipped.
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteMessageAction extends SelectionProviderAction {

	private IMessageHistoryManager historyManager;

	public DeleteMessageAction(ISelectionProvider provider,
			IMessageHistoryManager messageHistoryManager) {
		super(provider, Messages.getString("DeleteMessageAction.DeleteTxt")); //$NON-NLS-1$
		setText(Messages.getString("DeleteMessageAction.DeleteTxt")); //$NON-NLS-1$
		historyManager = messageHistoryManager;

	}

	/**
	 * Left empty, so enablement never follows the selection; run on an empty selection loops zero
	 * times and deletes nothing.
	 */
	@Override
	public void selectionChanged(IStructuredSelection selection) {

	}

	@Override
	public void run() {

		IStructuredSelection selection = getStructuredSelection();
		Object[] obj = selection.toArray();

		for (int i = 0; i < obj.length; i++) {

			if (obj[i] instanceof IMessage) {

				IMessage message = (IMessage) obj[i];
				IAttachment[] attachments = message.getAttachments();

				// Attachments go to the document store before deleteMessage is called on the
				// owning message.
				for (IAttachment attachment : attachments) {
					historyManager.getIdenttity().getDocumentStore()
							.deleteAttachment(attachment);
				}

				historyManager.deleteMessage(message);
			}

		}

	}
}
