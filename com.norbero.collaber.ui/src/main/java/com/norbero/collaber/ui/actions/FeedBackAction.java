/*
 * Workbench-window action delegate that opens the feedback dialog for the identity bound to the
 * window given in init. run(IAction) relies on init having stored the window first, while
 * run(IWorkbenchWindow) does the same work for whatever window is passed and leaves the stored
 * field untouched.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.dialogs.FeedBackDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class FeedBackAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		IIdentity identity = CollaberUIPlugin.getIdentity(window);
		FeedBackDialog dialog=new FeedBackDialog(identity,window.getShell());
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void run(IWorkbenchWindow window) {
		IIdentity identity = CollaberUIPlugin.getIdentity(window);
		FeedBackDialog dialog=new FeedBackDialog(identity,window.getShell());
		dialog.open();
	}

}
