/*
 * Builds the discussion editor's menu and toolbar from three retarget actions and, on each editor
 * switch, points them at that editor's own actions. The constructor gives each one a label and an
 * image. `contributeToMenu` and `contributeToToolBar` place the same three instances, so both show
 * the enablement of whatever actions `setActiveEditor` last attached.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;

public class DiscussionEditorActionBarContributor extends
		BasicCollaberEditorActionContribuer {
	private RetargetEditorAction addTopic;
	private RetargetEditorAction addResponse;
	private RetargetEditorAction deleteTopic;

	public DiscussionEditorActionBarContributor() {
		addTopic = new RetargetEditorAction("Add New Topic");
		addTopic.setImageDescriptor(DiscussionUIImages.NEW);

		addResponse = new RetargetEditorAction("Add Response");
		addResponse.setImageDescriptor(DiscussionUIImages.REPLY);

		deleteTopic = new RetargetEditorAction("Delete Topic");
		deleteTopic.setImageDescriptor(DiscussionUIImages.DELETE);
	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		MenuManager menu = new MenuManager(
				Messages.getString("DiscussionEditorActionBarContributor.DiscussionToolMenu")); //$NON-NLS-1$
		menu.add(addTopic);
		menu.add(new Separator());
		menu.add(addResponse);
		menu.add(deleteTopic);
		// Places the discussion menu right after the menu with id "edit", before the base class
		// adds its own contributions.
		menuManager.insertAfter("edit", menu);
		super.contributeToMenu(menuManager);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem addTopicItem = new ActionContributionItem(
				addTopic);
		// `MODE_FORCE_TEXT` makes the toolbar item show its label alongside the image.
		addTopicItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem addResponseItem = new ActionContributionItem(
				addResponse);
		addResponseItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem deleteTopicItem = new ActionContributionItem(
				deleteTopic);
		deleteTopicItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		toolBarManager.add(addTopicItem);
		toolBarManager.add(addResponseItem);
		toolBarManager.add(deleteTopicItem);
	}

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		// The part must be an `ICollaberEditor` or the cast throws; each action is then looked up
		// by the same label string used to create its retarget action.
		ICollaberEditor editor = (ICollaberEditor) targetEditor;

		addTopic.setAction(getAction(editor, "Add New Topic"));
		addResponse.setAction(getAction(editor, "Add Response"));
		deleteTopic.setAction(getAction(editor, "Delete Topic"));
	}
}
