/*
 * Enables the action only while the site's selection is exactly one IMember. Running it opens a
 * ChangeRoleDialog seeded with a copy of that member's roles. After OK, it compares the dialog's
 * selectedRoleList with that copy: newly chosen roles are added, roles no longer chosen are
 * deleted, and unchanged roles cause no calls.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRole;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.ui.internal.dialogs.ChangeRoleDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Lets the user pick the roles of the one selected member and gives them to it.
 */
public class ChangeRoleAction extends SelectionDispatchAction {

	public ChangeRoleAction(IWorkbenchSite site) {
		super(site);
		setText(com.norbero.collaber.ui.Messages.getString("SpaceRolesPropertyPage.ChangeRoleBtn")); //$NON-NLS-1$
		ISelectionProvider provider = site.getSelectionProvider();
		provider.addSelectionChangedListener(this);
		// Runs the enablement check once for the current selection, because the listener only
		// reacts to later changes.
		selectionChanged(new SelectionChangedEvent(provider, provider.getSelection()));
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(selection.size() == 1 && selection.getFirstElement() instanceof IMember);
	}

	@Override
	public void run(IStructuredSelection selection) {
		if (selection.size() != 1 || !(selection.getFirstElement() instanceof IMember)) {
			return;
		}
		IMember member = (IMember) selection.getFirstElement();
		// The roles are copied into a list so that contains works and the comparison below uses
		// the roles as they were before the dialog.
		ArrayList<IRole> roles = new ArrayList<IRole>(Arrays.asList(member.getRoles()));
		ChangeRoleDialog dialog = new ChangeRoleDialog(getShell(), member, roles);
		if (dialog.open() != Window.OK) {
			return;
		}
		for (IRole role : dialog.selectedRoleList) {
			if (!roles.contains(role)) {
				member.addRole(role);
			}
		}
		for (IRole role : roles) {
			if (!dialog.selectedRoleList.contains(role)) {
				member.deleteRole(role);
			}
		}
	}
}
