/*
 * Action delegate that opens the dialog for hiding an object from other members. selectionChanged
 * stores the first selected hideable object and enables the action only when the local identity
 * member holds the hide-object permission on it and its space has more than one member. run then
 * passes the stored object to the dialog.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.ui.internal.dialogs.HideObjectFromOthersDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

public class HideObjectFromOthers implements IActionDelegate {

	private IHideableObject obj;

	public void run(IAction action) {
		HideObjectFromOthersDialog dialog = new HideObjectFromOthersDialog(
				new Shell(), obj);
		dialog.open();

	}

	public void selectionChanged(IAction action, ISelection selection) {

		IHideableObject obj = (IHideableObject) ((IStructuredSelection) selection)
				.getFirstElement();
		this.obj = obj;

		if (obj != null) {
			if (obj.getPermission("PERMISSION_HIDE_OBJECT")
					.check(obj.getSpace().getIdentityMember())
					&& obj.getSpace().getMemberCount() > 1) {
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		} else {
			action.setEnabled(false);
		}
	}

}
