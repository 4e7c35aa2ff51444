/*
 * Deletes every inbox and outbox message held by the message history manager, together with their
 * attachments. run walks the inbox list, then the outbox list, and removes each attachment from
 * the identity's document store before deleting its message. Any exception stops the whole run and
 * is only printed, so messages handled before the failure stay deleted.
 */
package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ClearHistoryAction extends SelectionProviderAction {

	private IMessageHistoryManager historyManager;

	public ClearHistoryAction(ISelectionProvider provider,
			IMessageHistoryManager messageHistoryManager, String text) {
		super(provider, text);
		this.historyManager = messageHistoryManager;

		this.setText(Messages.getString("ClearHistoryAction.ClearHistoryTxt")); //$NON-NLS-1$
		this.setToolTipText(Messages
				.getString("ClearHistoryAction.ClearHistoryMsgsTxt")); //$NON-NLS-1$
		setText(Messages.getString("ClearHistoryAction.ClearHistoryTxt")); //$NON-NLS-1$

	}

	public void run() {

		try {

			// For a message with two attachments, both are deleted from the document store first,
			// then the message itself; a message with no attachments is deleted directly.
			for (IMessage eachInboxMessage : historyManager.getInboxMessage()) {
				for (IAttachment attachment : eachInboxMessage.getAttachments()) {
					historyManager.getIdenttity().getDocumentStore()
							.deleteAttachment(attachment);
				}
				historyManager.deleteMessage(eachInboxMessage);
			}
			for (IMessage eachOutboxMessage : historyManager.getOutboxMessage()) {
				for (IAttachment attachment : eachOutboxMessage
						.getAttachments()) {
					historyManager.getIdenttity().getDocumentStore()
							.deleteAttachment(attachment);
				}
				historyManager.deleteMessage(eachOutboxMessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
