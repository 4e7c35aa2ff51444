/*
 * Push-button action that asks for a yes/no confirmation, then has its target clear the chat
 * history across the network instead of only locally. The target can be a ChatToolEditor set
 * through setEditor, the ChatView passed to the second constructor, or both.
 */
package com.norbero.collaber.workspace.chat.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;

public class ClearAllFromNetworkAction extends Action {

	private IWorkbenchPartSite site;

	private ChatToolEditor activeEditor;

	private ChatView view;

	public ClearAllFromNetworkAction(IWorkbenchPartSite site, String text) {
		super(text, IAction.AS_PUSH_BUTTON);
		this.site = site;
		setToolTipText(Messages.getString("ClearAllFromNetworkAction.ClearNetworkChat"));
		setImageDescriptor(ChatUIImages.CLEAR_FROM_NETWORK);
	}

	public ClearAllFromNetworkAction(ChatView view, IViewSite site, String text) {
		super(text, IAction.AS_PUSH_BUTTON);

		this.view = view;
		this.site = site;
		setToolTipText(Messages.getString("ChatToolEditor.ClearNetworkChat"));
		setImageDescriptor(ChatUIImages.CLEAR_FROM_NETWORK);

	}

	public void setEditor(ChatToolEditor part) {
		activeEditor = part;
	}

	@Override
	public void run() {
		MessageBox dialog = new MessageBox(site.getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
		dialog.setText(Messages.getString("ChatToolEditor.CLEAR_CHAT_HISTORY")); //$NON-NLS-1$
		dialog.setMessage(Messages.getString("ChatToolEditor.WARNING_CLEAR_NETWORK_HISTORY")); //$NON-NLS-1$
		// Only an explicit Yes goes ahead. Each target that is set is then cleared in turn, editor
		// first, and with neither set nothing happens.
		if (dialog.open() == SWT.YES) {
			if (activeEditor != null) {
				activeEditor.clearAllFromNetwork();
			}
			if (view != null) {
				view.clearAllFromNetwork();
			}
		}

	}
}
