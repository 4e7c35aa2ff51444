/*
 * Offers an "add topic" command for the discussion editor. The constructor binds it to the site's
 * selection provider and a command id. `run` forwards to whichever editor was last passed to
 * `setEditor`, so `setEditor` must be called before the action runs.
 */
package com.norbero.collaber.workspace.discussion.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddNewTopicAction extends SelectionProviderAction {
	private static final String ADD_TOPIC = "com.norbero.collaber.workspace.discussion.ui.addTopic";
	private IWorkbenchSite site;
	private DiscussionToolEditor activeEditor;

	protected AddNewTopicAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		setActionDefinitionId(ADD_TOPIC);
		this.site = site;
	}

	@Override
	public void run() {
		activeEditor.addNewTopic();
	}

	public void setEditor(DiscussionToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DiscussionUIImages.NEW;
	}
}
