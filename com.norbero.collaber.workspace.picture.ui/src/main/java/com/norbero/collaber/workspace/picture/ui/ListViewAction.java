/*
 * Toolbar action that calls changeView on the picture tool editor. On every selection change it
 * re-enables or disables itself, depending on whether the editor's active page is the picture view
 * page. setEditor must be called before the first selection change or run.
 */
package com.norbero.collaber.workspace.picture.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ListViewAction extends SelectionProviderAction {

	/**
	 * Command id set as the action definition in the constructor.
	 */
	private static final String LIST_VIEW = "com.norbero.collaber.workspace.picture.ui.listView";

	private IWorkbenchSite site;

	private PictureToolEditor activeEditor;

	protected ListViewAction(IWorkbenchSite site, String text) {
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(LIST_VIEW);
	}

	public void setEditor(PictureToolEditor editor) {
		this.activeEditor = editor;
	}

	/**
	 * Returns the icon of this action.
	 */
	public ImageDescriptor getImageDescriptor() {
		return PictureUIImages.LIST_VIEW;
	}

	/**
	 * Enables the action only while the picture view page is active.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		// The selection itself is ignored; only the editor's active page decides.
		if (activeEditor.getActivePageInstance() instanceof PictureToolPictureViewPage) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	/**
	 * Switches the editor's view.
	 */
	public void run() {
		// Relies on the editor given to setEditor.
		activeEditor.changeView();
	}
}
