/*
 * Offers the delete command for the discussion editor. It is enabled only when the first selected
 * element adapts to `ICollaberUIAdapter` and that adapter reports the element as deletable.
 * Running it forwards to the editor supplied by `setEditor`.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class DeleteTopicAction extends SelectionProviderAction {
	private static final String DELETE_TOPIC = "com.norbero.collaber.workspace.discussion.ui.deleteTopic";
	private IWorkbenchSite site;
	private DiscussionToolEditor activeEditor;

	protected DeleteTopicAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		// Uses the workbench's generic delete command id rather than a discussion-specific one
		// like the other actions, so this action answers to the standard delete command.
		setActionDefinitionId("org.eclipse.ui.edit.delete");
	}

	@Override
	public void run() {
		activeEditor.deleteTopic();
	}

	public void setEditor(DiscussionToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter != null) {
				if (adapter.canDelete(obj)) {
					setEnabled(true);
					return;
				}
			}
		}
		// Reached for an empty selection, a non-adaptable element, a missing adapter or a refused
		// delete.
		setEnabled(false);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DiscussionUIImages.DELETE;
	}
}
