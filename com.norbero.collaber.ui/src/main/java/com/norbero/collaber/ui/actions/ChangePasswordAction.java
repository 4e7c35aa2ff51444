/*
 * Window action that opens a password-change dialog for the identity tied to its workbench window.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.ChangePasswordDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class ChangePasswordAction extends Action implements ActionFactory.IWorkbenchAction {

	private IWorkbenchWindow window;

	public ChangePasswordAction(IWorkbenchWindow window) {
		this.window = window;
		setText(Messages.getString("ChangePasswordAction.ChangePassHeading")); //$NON-NLS-1$
	}

	/**
	 * The action holds no resources to release.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void run() {
		// The identity is looked up on each run rather than cached at construction.
		IIdentity identity = CollaberUIPlugin.getIdentity(window);
		ChangePasswordDialog dlg = new ChangePasswordDialog(window.getShell(), identity);
		dlg.open();
	}

}
