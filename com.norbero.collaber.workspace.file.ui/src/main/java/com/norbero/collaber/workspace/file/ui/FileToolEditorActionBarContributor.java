/*
 * Adds Add Files, Save Files and Delete Files entries to the menu bar and tool bar of the file
 * tool editor. The three retarget actions are created once and shown in both places.
 * setActiveEditor points each one at the action the active editor registered under a matching ID,
 * so the same items drive whichever editor is current.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;

public class FileToolEditorActionBarContributor extends
		BasicCollaberEditorActionContribuer {
	private RetargetEditorAction saveFileAction;
	private RetargetEditorAction deleteFilesAction;
	private RetargetEditorAction addFilesAction;

	public FileToolEditorActionBarContributor() {
		// Labels are fixed strings, not taken from Messages.
		addFilesAction = new RetargetEditorAction(
				"Add Files"); //$NON-NLS-1$
		addFilesAction.setImageDescriptor(FileUIImages.ADD_FILES);

		saveFileAction = new RetargetEditorAction(
				"Save Files"); //$NON-NLS-1$
		saveFileAction.setImageDescriptor(FileUIImages.SAVE_FILE);

		deleteFilesAction = new RetargetEditorAction(
				"Delete Files"); //$NON-NLS-1$
		deleteFilesAction.setImageDescriptor(FileUIImages.DELETE);

	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		MenuManager menus = new MenuManager(
				Messages.getString("FileToolEditorActionBarContributor.FileToolMenu")); //$NON-NLS-1$

		menus.add(addFilesAction);
		menus.add(saveFileAction);
		menus.add(deleteFilesAction);
		// The new menu goes right after the workbench Edit menu, before the base class adds its
		// own contributions.
		menuManager.insertAfter(IWorkbenchActionConstants.M_EDIT, menus);
		super.contributeToMenu(menuManager);
		
	}

	/**
	 * Overridden with an empty body, so no cool bar items are added.
	 */
	@Override
	public void contributeToCoolBar(ICoolBarManager coolBarManager) {
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem addFileItem = new ActionContributionItem(
				addFilesAction);
		// Forced text mode shows each label next to its image.
		addFileItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem saveFileItem = new ActionContributionItem(
				saveFileAction);
		saveFileItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem deleteFileItem = new ActionContributionItem(
				deleteFilesAction);
		deleteFileItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		toolBarManager.add(addFileItem);
		toolBarManager.add(saveFileItem);
		toolBarManager.add(deleteFileItem);

	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// The part must be an ICollaberEditor, or the cast fails.
		ICollaberEditor toolEditor = (ICollaberEditor) part;
		// The editor must register its actions under the ID "Add Files", the Save As ID and the
		// Delete ID for these entries to act.
		addFilesAction.setAction(getAction(toolEditor, "Add Files"));
		saveFileAction.setAction(getAction(toolEditor, ActionFactory.SAVE_AS
				.getId()));
		deleteFilesAction.setAction(getAction(toolEditor,
				ActionFactory.DELETE.getId()));
	}
}
