/*
 * Supplies toolbar and menu entries for picture-tool editors through retarget actions. The actions
 * are created once, in the constructor, and later pointed at the active editor's real actions. The
 * constructor builds nine retarget actions, eight of them with images. contributeToToolBar and
 * contributeToMenu lay them out. setActiveEditor looks up the editor's actions by the same key
 * strings the editor passed to setAction, so the keys on both sides must match exactly.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;

public class PictureToolEditorActionBarContributor extends
		BasicCollaberEditorActionContribuer {

	private RetargetEditorAction addFilesAction;
	private RetargetEditorAction saveFileAction;
	private RetargetEditorAction moveFirstAction;
	private RetargetEditorAction moveLastAction;
	private RetargetEditorAction moveNextAction;
	private RetargetEditorAction movePreviousAction;
	private RetargetEditorAction pictureViewAction;
	private RetargetEditorAction listViewAction;
	private RetargetEditorAction deleteFileAction;

	/**
	 * The first four items show their text as well as their icon. The navigation actions are added
	 * directly in first, previous, next, last order and use the toolbar's default style. The
	 * delete action is not placed on the toolbar.
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem addFilesItem = new ActionContributionItem(
				addFilesAction);
		addFilesItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem saveFileItem = new ActionContributionItem(
				saveFileAction);
		saveFileItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem pictureViewItem = new ActionContributionItem(
				pictureViewAction);
		pictureViewItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem listViewItem = new ActionContributionItem(
				listViewAction);
		listViewItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		toolBarManager.add(addFilesItem);
		toolBarManager.add(saveFileItem);
		toolBarManager.add(pictureViewItem);
		toolBarManager.add(listViewItem);
		toolBarManager.add(moveFirstAction);
		toolBarManager.add(movePreviousAction);
		toolBarManager.add(moveNextAction);
		toolBarManager.add(moveLastAction);
	}

	/**
	 * Each id passed to RetargetEditorAction is the key that setActiveEditor later looks up. For
	 * example, "Next" here matches the editor's setAction("Next", ...). Delete is the only action
	 * given no image.
	 */
	public PictureToolEditorActionBarContributor() {
		addFilesAction = new RetargetEditorAction("Add Files");
		addFilesAction.setImageDescriptor(PictureUIImages.ADD_PICTURE);

		saveFileAction = new RetargetEditorAction("Save Files");
		saveFileAction.setImageDescriptor(PictureUIImages.SAVE_PICTURE);

		moveFirstAction = new RetargetEditorAction("First");
		moveFirstAction.setImageDescriptor(PictureUIImages.FIRST_PICTURE);

		moveLastAction = new RetargetEditorAction("Last");
		moveLastAction.setImageDescriptor(PictureUIImages.LAST_PICTURE);

		moveNextAction = new RetargetEditorAction("Next");
		moveNextAction.setImageDescriptor(PictureUIImages.NEXT_PICTURE);

		movePreviousAction = new RetargetEditorAction("Previous");
		movePreviousAction.setImageDescriptor(PictureUIImages.PREVIOUS_PICTURE);

		pictureViewAction = new RetargetEditorAction("Picture View");
		pictureViewAction.setImageDescriptor(PictureUIImages.PICTURE_TOOL);

		listViewAction = new RetargetEditorAction("List View");
		listViewAction.setImageDescriptor(PictureUIImages.LIST_VIEW);

		deleteFileAction = new RetargetEditorAction("Delete");
	}

	/**
	 * The cast requires that every editor this contributor serves implements ICollaberEditor.
	 * Rebinding runs on each editor switch, so the shared entries always act on the active
	 * editor's own action instances.
	 */
	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		ICollaberEditor toolEditor = (ICollaberEditor) part;

		addFilesAction.setAction(getAction(toolEditor, "Add Files"));
		saveFileAction.setAction(getAction(toolEditor, "Save Files"));
		moveFirstAction.setAction(getAction(toolEditor, "First"));
		moveLastAction.setAction(getAction(toolEditor, "Last"));
		moveNextAction.setAction(getAction(toolEditor, "Next"));
		movePreviousAction.setAction(getAction(toolEditor, "Previous"));
		pictureViewAction.setAction(getAction(toolEditor, "Picture View"));
		listViewAction.setAction(getAction(toolEditor, "List View"));
		deleteFileAction.setAction(getAction(toolEditor, "Delete"));
	}

	/**
	 * The submenu groups add, save and delete, then the two view switches, then navigation. It is
	 * placed after the "edit" menu before the base class adds its own contributions.
	 */
	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		MenuManager menu = new MenuManager(Messages.getString("PictureToolEditorActionBarContributor.PictureToolMenu"));
		menu.add(addFilesAction);
		menu.add(saveFileAction);
		menu.add(deleteFileAction);

		menu.add(new Separator());
		menu.add(pictureViewAction);
		menu.add(listViewAction);

		menu.add(new Separator());
		menu.add(moveFirstAction);
		menu.add(movePreviousAction);
		menu.add(moveNextAction);
		menu.add(moveLastAction);

		menuManager.insertAfter("edit", menu);
		super.contributeToMenu(menuManager);
	}

}
