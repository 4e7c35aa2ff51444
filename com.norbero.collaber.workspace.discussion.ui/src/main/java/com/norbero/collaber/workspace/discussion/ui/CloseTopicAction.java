/*
 * Closes a discussion topic through the editor given to setEditor, and enables itself only for an
 * open topic that the current identity member may edit. Each selection change reads the first
 * selected element and checks the tool's edit-any permission, or the edit-own permission when the
 * member created the topic. The topic must also have STATUS_OPEN.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class CloseTopicAction extends SelectionProviderAction {

	private IWorkbenchSite site;
	private DiscussionToolEditor activeEditor;

	protected CloseTopicAction(IWorkbenchSite site, String text) {
		// Registers with the site's selection provider, so selectionChanged runs whenever that
		// provider's selection changes.
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId("com.norbero.collaber.workspace.discussion.ui.closeTopic");
	}

	@Override
	public void run() {
		// The editor comes from setEditor, and it must be set before the action runs.
		activeEditor.closeTopic();
	}

	public void setEditor(DiscussionToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IDiscussionTopic) {
			IDiscussionTopic topic = (IDiscussionTopic) obj;
			IDiscussionTool dtool = topic.getTool();
			IMember member = dtool.getIdentityMember();
			// The creator match uses ==, so it holds only when getCreator returns the same object
			// as the member's contact.
			if (dtool.getPermission("PERMISSION_EDIT_ANY_TOPIC")
					.check(dtool.getIdentityMember())
					|| (topic.getCreator() == member.getContact() && dtool
							.getPermission(
									"PERMISSION_EDIT_OWN_TOPIC")
							.check(member))) {
				if (topic.getStatus() == IDiscussionTopic.STATUS_OPEN) {
					setEnabled(true);
					// Returning here skips the final setEnabled(false).
					return;
				}
			}
		}
		// Reached for a null, non-topic or already-closed selection, or when permissions fail.
		setEnabled(false);
	}

}
