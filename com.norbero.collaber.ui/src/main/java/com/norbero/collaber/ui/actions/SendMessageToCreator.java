/*
 * Object-contribution delegate that opens a message dialog for the creator of the single selected
 * ICreatedObject. selectionChanged stores that object and enables the action when the selection
 * qualifies. run reads the creator from the stored object, passing the creator's identity and a
 * one-element contact array to the dialog.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.ui.internal.SendMessageDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SendMessageToCreator implements IObjectActionDelegate {

	private ICreatedObject createObject;

	/**
	 * No part-specific state is needed.
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	@Override
	public void run(IAction action) {
		if (createObject != null) {
			IContact con = createObject.getCreator();
			// An object without a creator opens no dialog.
			if (con != null) {
				SendMessageDialog dlg = new SendMessageDialog(con.getIdentity(),
						new IContact[] { con });
				dlg.open();
			}
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object obj = sel.getFirstElement();
			if (obj != null && sel.size() == 1
					&& obj instanceof ICreatedObject) {
				// Kept until the next qualifying selection; a selection that does not qualify only
				// disables the action.
				createObject = (ICreatedObject) obj;
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
		} else {
			action.setEnabled(false);
		}
	}

}
