/*
 * Push-button action that asks for a yes/no confirmation, then clears the local chat history of
 * whatever target it holds. The target can be a ChatToolEditor set through setEditor, the ChatView
 * passed to the second constructor, or both.
 */
package com.norbero.collaber.workspace.chat.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;

public class ClearAllAction extends Action {

	private IWorkbenchPartSite site;

	private ChatToolEditor activeEditor = null;

	private ChatView view = null;

	public ClearAllAction(IWorkbenchPartSite site, String text) {
		super(text, IAction.AS_PUSH_BUTTON);

		this.site = site;
		setToolTipText(Messages.getString("ChatToolEditor.ClearLocalChat"));
		setImageDescriptor(ChatUIImages.CLEAR_ALL);
	}

	public ClearAllAction(ChatView view, IViewSite site, String text) {
		super(text, IAction.AS_PUSH_BUTTON);

		this.view = view;
		this.site = site;
		setToolTipText(Messages.getString("ChatToolEditor.ClearLocalChat"));
		setImageDescriptor(ChatUIImages.CLEAR_ALL);

	}

	public void setEditor(ChatToolEditor part) {
		activeEditor = part;
	}

	@Override
	public void run() {
		// Any answer other than Yes, including closing the dialog, leaves the history as it is.
		MessageBox dialog = new MessageBox(site.getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
		dialog.setText(Messages.getString("ChatToolEditor.CLEAR_CHAT_HISTORY")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString("ChatToolEditor.WARNING_CLEAR_LOCAL_HISTORY")); //$NON-NLS-1$
		int ret = dialog.open();
		if (ret == SWT.YES) {
			// Both targets are checked on their own, so an action holding an editor and a view
			// clears both. With neither set, confirming does nothing.
			if (activeEditor != null) {
				activeEditor.clearAll();
			}
			if (view != null) {
				view.clearAll();
			}
		}
	}
}
