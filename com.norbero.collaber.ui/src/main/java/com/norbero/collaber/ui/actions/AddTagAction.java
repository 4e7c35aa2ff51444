/*
 * Action delegate that remembers the first selected taggable object and opens a tag dialog for it.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.ui.internal.dialogs.AddTagDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

public class AddTagAction implements IActionDelegate {

	private ITagableObject obj;

	public void run(IAction action) {
		// Expects obj to have been set by a taggable selection in selectionChanged.
		String[] tags = obj.getTags();
		StringBuffer buff = new StringBuffer();
		if (tags != null) {
			for (String each : tags) {
				buff.append(each);
				buff.append(","); //$NON-NLS-1$
			}
		}

		// The dialog receives the object itself and a new top-level Shell.
		AddTagDialog dialog = new AddTagDialog(obj, new Shell());
		dialog.open();

	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured leaves the remembered object and enablement
		// unchanged.
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof ITagableObject) {
				action.setEnabled(true);
				this.obj = (ITagableObject) obj;
			} else {
				action.setEnabled(false);
				this.obj = null;
			}
		}
	}
}
