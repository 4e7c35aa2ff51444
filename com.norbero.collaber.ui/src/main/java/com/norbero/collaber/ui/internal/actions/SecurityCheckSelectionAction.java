/*
 * Base selection action that can further disable itself when the current principal lacks
 * permissions on the selected objects. Subclasses override getNeededPermissions and getPrincipal.
 * With the defaults, an empty array and null, the check is skipped and enablement stays as the
 * superclass set it.
 */
package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public abstract class SecurityCheckSelectionAction extends
		SelectionDispatchAction {

	protected SecurityCheckSelectionAction(IWorkbenchSite site) {
		super(site);
	}

	private static final IPermission[] EMPTY_PERMS = new IPermission[0];

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		super.selectionChanged(selection);
		// This check only narrows enablement: if the superclass disabled the action, nothing here
		// enables it again.
		boolean enabled = isEnabled();
		if (enabled) {
			Object[] elements = selection.toArray();
			IPermission[] perms = getNeededPermissions();
			IMember principal = getPrincipal();
			if (perms.length > 0 && principal != null) {
				for (int x = 0; x < elements.length; x++) {
					if (elements[x] instanceof IRestrictedObject) {
						IRestrictedObject robj = (IRestrictedObject) elements[x];
						IPermission[] relevent = robj.getPermissions();
						// A needed permission is checked only when the object lists an equal one.
						// For needed permissions P1 and P2 on an object listing only P2, just
						// P2.check(principal) can disable the action. Elements that are not
						// restricted objects are ignored.
						for (int y = 0; y < perms.length; y++) {
							boolean isRelevent = false;
							for (int z = 0; z < relevent.length; z++) {
								isRelevent = isRelevent || relevent[z].equals(perms[y]);
							}
							if (isRelevent) {
								enabled = enabled && perms[y].check(principal);
							}
						}
					}
				}
			}

			setEnabled(enabled);
		}
	}

	protected IMember getPrincipal() {
		return null;
	}

	protected IPermission[] getNeededPermissions() {
		return EMPTY_PERMS;
	}
}
