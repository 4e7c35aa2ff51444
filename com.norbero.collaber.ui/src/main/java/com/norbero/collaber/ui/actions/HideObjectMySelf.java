/*
 * Toggles whether the selected hideable object is hidden from the local user. selectionChanged
 * keeps the first selected object and labels the action "show" or "hide" from its current state.
 * run reads that state again and flips it, so the label changes only on the next selection change.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IHideableObject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class HideObjectMySelf implements IObjectActionDelegate {
	private IHideableObject obj;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	public void run(IAction action) {
		boolean isHiddenFromMe = obj.isHiddenFromMe();
		obj.hideFromMe(!isHiddenFromMe);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IHideableObject obj = (IHideableObject) ((IStructuredSelection) selection)
				.getFirstElement();

		this.obj = obj;

		if (obj != null) {

			if (obj.isHiddenFromMe()) {
				action.setText(Messages
						.getString("HideObjectMySelf.ShowObjectMyself"));
			} else {
				action.setText(Messages
						.getString("HideObjectMySelf.HideObjectMyself"));
			}
			action.setEnabled(true);
		} else {
			action.setEnabled(false);
		}

	}

}
