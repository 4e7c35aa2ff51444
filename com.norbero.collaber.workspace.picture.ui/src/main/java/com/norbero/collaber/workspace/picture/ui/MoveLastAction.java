/*
 * Toolbar action that moves the editor's picture view to the last picture. Each selection change
 * re-enables or disables it according to the editor's active page, so it works only on the picture
 * view page. setEditor must be called before the first selection change or run.
 */
package com.norbero.collaber.workspace.picture.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class MoveLastAction extends SelectionProviderAction {

	/**
	 * Command id set as the action definition in the constructor.
	 */
	private static final String MOVE_LAST = "com.norbero.collaber.workspace.picture.ui.moveLast";

	private IWorkbenchSite site;

	private PictureToolEditor activeEditor;

	protected MoveLastAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(MOVE_LAST);
	}

	public void setEditor(PictureToolEditor editor) {
		this.activeEditor = editor;
	}

	/**
	 * Returns the icon of this action.
	 */
	public ImageDescriptor getImageDescriptor() {
		return PictureUIImages.LAST_PICTURE;
	}

	/**
	 * Enables the action only while the picture view page is active.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		// The selection is ignored; only the editor's active page decides.
		if (activeEditor.getActivePageInstance() instanceof PictureToolPictureViewPage) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	/**
	 * Shows the last picture.
	 */
	public void run() {
		// Reads the editor's pictureView field directly, so the view must exist before this runs.
		activeEditor.pictureView.last();
	}
}
