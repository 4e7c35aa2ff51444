/*
 * Action that switches the picture editor between its views. It is enabled only while the editor's
 * active page is the table view page, and this is checked again on each selection change from the
 * site's provider.
 */
package com.norbero.collaber.workspace.picture.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.forms.editor.IFormPage;

public class PictureViewAction extends SelectionProviderAction {

	private IWorkbenchSite site;
	private static final String PICTURE_VIEW_ACTION = "com.norbero.collaber.workspace.picture.ui.pictureView";
	private PictureToolEditor activeEditor;

	protected PictureViewAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		// The definition id links the action to a command, so it can be bound to keys.
		setActionDefinitionId(PICTURE_VIEW_ACTION);
	}

	public void setEditor(PictureToolEditor activeEditor) {
		this.activeEditor = activeEditor;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PictureUIImages.PICTURE_TOOL;
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		// activeEditor must be set through setEditor before the first selection change and before
		// run.
		IFormPage current = activeEditor.getActivePageInstance();
		if (current instanceof PictureToolTableViewPage) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void run() {
		activeEditor.changeView();
	}

}
