/*
 * Action that starts the current polls editor's edit flow for the selected poll. It is enabled
 * when a single adaptable element is selected and that element's ICollaberUIAdapter allows
 * renaming. setEditor must be called before run.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class EditPollAction extends SelectionProviderAction {

	private static final String EDIT_POLL = "com.norbero.collaber.workspace.polls.ui.editPoll";
	private IWorkbenchSite site;
	private PollsToolEditor activeEditor;

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PollUIImages.EDIT_POLL;
	}

	protected EditPollAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(EDIT_POLL);
	}

	@Override
	public void run() {
		// Any exception from the editor is printed and swallowed, so a failed edit does not
		// propagate out of the action.
		try {
			activeEditor.editPoll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEditor(PollsToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			// Fewer than 2 elements together with a non-null first element means exactly one is
			// selected. An element with no adapter disables the action.
			if (selection.toArray().length < 2 && adapter != null
					&& adapter.canRename(obj)) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		} else {
			setEnabled(false);
		}

	}
}
