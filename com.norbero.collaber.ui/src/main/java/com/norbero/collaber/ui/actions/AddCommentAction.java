/*
 * Action delegate that remembers the first selected element when it is commentable and, on run,
 * asks for text and adds it as a comment under the contact of that object's identity member.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.ICommentable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;

public class AddCommentAction implements IActionDelegate {

	private ICommentable obj;

	public void run(IAction action) {
		// The object is null when the last structured selection did not start with a commentable
		// element.
		if (obj == null) {
			return;
		}
		InputDialog dialog = new InputDialog(new Shell(), Messages.getString("AddCommentAction.EnterComment"), //$NON-NLS-1$
				Messages.getString("AddCommentAction.EnterValue"), "", null); //$NON-NLS-1$ //$NON-NLS-2$
		// Cancel leaves the object unchanged; OK with an empty field still adds an empty comment.
		if (dialog.open() == Window.OK) {
			String comment = dialog.getValue();
			obj.addComment(obj.getIdentityMember().getContact(), comment);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured leaves both enablement and the remembered object as
		// they were.
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof ICommentable) {
				action.setEnabled(true);
				this.obj = (ICommentable) obj;
			} else {
				action.setEnabled(false);
				this.obj = null;
			}
		}

	}

}
