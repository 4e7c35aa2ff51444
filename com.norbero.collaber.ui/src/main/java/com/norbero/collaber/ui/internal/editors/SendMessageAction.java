/*
 * Opens an empty SendMessageDialog with no recipients for the history manager's identity, whatever
 * is selected, and labels itself with the localized send-message text and the message image.
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMessageHistoryManager;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class SendMessageAction extends SelectionProviderAction {

	private IWorkbenchSite site;
	private IMessageHistoryManager manager;

	public SendMessageAction(ISelectionProvider provider,
			IMessageHistoryManager messageHistoryManager, String text) {
		// The text argument only reaches the superclass; setText below replaces it with the
		// localized string.
		super(provider, text);
		manager = messageHistoryManager;
		setText(Messages.getString("SendMessageAction.SendMessageTxt")); //$NON-NLS-1$
		setToolTipText(Messages.getString("SendMessageAction.SendMessageTxt")); //$NON-NLS-1$
		setImageDescriptor(CollaberUiImages.MESSAGE);

	}

	/**
	 * Left empty, so the selection neither enables nor disables this action.
	 */
	@Override
	public void selectionChanged(IStructuredSelection selection) {

	}

	@Override
	public void run() {

		SendMessageDialog dialog = new SendMessageDialog(
				manager.getIdenttity(), new IContact[] {});
		dialog.open();
	}

}
