/*
 * Replies to all on one message: run opens a SendMessageDialog for the first selected element with
 * the history manager's identity and the short value 1, the value between those passed by reply
 * (0) and forward (2).
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.ui.internal.SendMessageDialog;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ReplyToAllMessageAction extends SelectionProviderAction {

	private IMessageHistoryManager historyManager;

	public ReplyToAllMessageAction(ISelectionProvider provider,
			IMessageHistoryManager messageHistoryManager) {
		super(provider, Messages.getString("ReplyToAllMessageAction.ReplyToAllTxt")); //$NON-NLS-1$
		historyManager = messageHistoryManager;
	}

	@Override
	public void run() {

		IStructuredSelection selection = getStructuredSelection();

		Object obj = selection.getFirstElement();

		// The type is checked again, so nothing opens when run is invoked with a non-message first
		// element.
		if (obj instanceof IMessage) {

			IMessage message = (IMessage) obj;

			SendMessageDialog dialog = new SendMessageDialog(
					historyManager.getIdenttity(), message,
					(short) 1);
			dialog.open();
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {

		// Selections of any size other than one disable the action, as does a single element that
		// is not an IMessage.
		if (selection.size() == 1) {

			Object obj = selection.getFirstElement();
			if (obj instanceof IMessage) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}
	}
}
