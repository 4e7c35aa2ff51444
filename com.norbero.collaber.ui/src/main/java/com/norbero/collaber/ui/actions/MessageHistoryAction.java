/*
 * Window action bound to Ctrl+Alt+H that opens the message history dialog for the window's
 * identity. A static visibility flag on the dialog stops a second dialog from opening while one is
 * already shown.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.MessageHistoryDialog;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class MessageHistoryAction extends Action implements
		ActionFactory.IWorkbenchAction {
	private IWorkbenchWindow window;
	private String EDITOR_ID = "com.norbero.collaber.ui.messageHistoryEditor";

	public MessageHistoryAction(IWorkbenchWindow window) {
		this.window = window;
		setText(Messages.getString("MessageHistoryAction.MessageAndHistoryTxt"));
		setAccelerator(SWT.ALT | SWT.CTRL | 'H');
	}

	public void dispose() {

	}

	@Override
	public void run() {
		IIdentity identity = CollaberUIPlugin.getIdentity(window);
		if (!MessageHistoryDialog.isVisible) {
			// The dialog is created with a null parent shell and is given the identity's history
			// manager.
			MessageHistoryDialog dialog = new MessageHistoryDialog(null,
					identity.getMessageHistoryManager());
			dialog.open();
		}
	}

	/**
	 * The icon comes from this override rather than from setImageDescriptor, so every call returns
	 * the same constant.
	 */
	public ImageDescriptor getImageDescriptor() {
		return CollaberUiImages.MESSAGE;
	}

}
