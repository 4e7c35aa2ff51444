/*
 * Toolbar or menu action that asks the current polls editor to create a new poll, and is bound to
 * a command through its definition id. The workbench site's selection provider triggers its
 * enablement checks. setEditor must be called before run, because run calls the stored editor
 * directly.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.workspace.polls.IPollsTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddPollAction extends SelectionProviderAction {

	private static final String ADD_POLL = "com.norbero.collaber.workspace.polls.ui.addPoll";
	private PollsToolEditor activeEditor;
	private IPollsTool tool;

	protected AddPollAction(IPollsTool tool, IWorkbenchSite site, String label) {
		super(site.getSelectionProvider(), label);
		this.tool = tool;
		setActionDefinitionId(ADD_POLL);
	}

	public void run() {
		activeEditor.createNewPoll();
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		setEnabled(canAdd(obj));
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PollUIImages.CREATE_POLL;
	}

	public void setEditor(PollsToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	/**
	 * The result is the tool's PERMISSION_ADD_POLL check for the tool's identity member, whatever
	 * element is selected.
	 */
	boolean canAdd(Object obj) {
		return this.tool.getPermission("PERMISSION_ADD_POLL").check(this.tool.getIdentityMember());
	}
}
