/*
 * Offers the "add response" command, enabled only while the first selected element is an open
 * discussion topic whose tool grants the current identity member the permission looked up under
 * "PERMISSION_ADD_TOPIC". The inherited selection-provider wiring calls `selectionChanged` on each
 * selection change, and `run` forwards to the editor given through `setEditor`.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddResponseAction extends SelectionProviderAction {
	private static final String ADD_RESPONSE = "com.norbero.collaber.workspace.discussion.ui.addResponse";
	private DiscussionToolEditor activeEditor;

	/**
	 * An empty selection yields a null first element, which fails the instanceof test and disables
	 * the action.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();

		if (obj instanceof IDiscussionTopic) {
			IDiscussionTopic topic = (IDiscussionTopic) obj;
			// A closed topic takes no responses
			if (topic.getStatus() == IDiscussionTopic.STATUS_CLOSE) {
				setEnabled(false);
				return;
			}
			// Check whether the user has the add-topic permission
			if (topic.getTool().getPermission("PERMISSION_ADD_TOPIC")
					.check(topic.getTool().getIdentityMember())) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}

	}

	protected AddResponseAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(ADD_RESPONSE);
	}

	@Override
	public void run() {
		activeEditor.addResponse();
	}

	public void setEditor(DiscussionToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DiscussionUIImages.REPLY;
	}

}
