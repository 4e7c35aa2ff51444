/*
 * Action that closes the selected poll through the current polls editor. It is enabled only when a
 * single open poll is selected and the identity member may edit it. Each selection change checks
 * the rules in order: element type, open status, then an ownership-based permission. setEditor
 * must be called before run.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.polls.IPoll;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ClosePollAction extends SelectionProviderAction {

	private static final String CLOSE_POLL = "com.norbero.collaber.workspace.polls.ui.closePoll";
	private PollsToolEditor activeEditor;

	protected ClosePollAction(IWorkbenchSite site, String label) {
		super(site.getSelectionProvider(), label);
		setActionDefinitionId(CLOSE_POLL);
	}

	public void run() {
		activeEditor.closePoll();
	}

	public void selectionChanged(IStructuredSelection selection) {
		// Any selection that is not exactly one element, including an empty one, falls through to
		// the disable at the end.
		if ((selection.size() == 1)) {
			Object obj = selection.getFirstElement();
			if (obj == null || !(obj instanceof IPoll)) {
				setEnabled(false);
				return;
			}
			IPoll poll = (IPoll) obj;
			IContact creator = poll.getCreator();
			IMember member = poll.getTool().getSpace().getIdentityMember();
			// A true status means open, so a poll that is already closed cannot be closed again.
			if (!poll.getStatus()) {
				setEnabled(false);
				return;
			}
			// If the creator matches the space identity member's contact, only the own-poll
			// permission is needed. Any other poll needs the any-poll permission.
			if (creator.equals(member.getContact())) {
				setEnabled(poll.getTool()
						.getPermission("PERMISSION_EDIT_OWN_POLL")
						.check(poll.getTool().getIdentityMember()));
			} else {
				setEnabled(poll.getTool()
						.getPermission("PERMISSION_EDIT_ANY_POLL")
						.check(poll.getTool().getIdentityMember()));
			}
			return;

		}
		setEnabled(false);

	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PollUIImages.CLOSE_POLL;
	}

	public void setEditor(PollsToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

}
