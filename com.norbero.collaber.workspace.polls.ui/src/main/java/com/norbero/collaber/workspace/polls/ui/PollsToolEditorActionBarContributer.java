/*
 * Puts the poll commands into the workbench menu bar and toolbar as retarget actions that stand in
 * for the active editor's own actions. The constructor builds each retarget action with its image,
 * the contribute methods place them, and setActiveEditor binds each one to the editor action
 * stored under the same key string. Those keys must match the ones the editor passes to setAction.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IEditorPart;

public class PollsToolEditorActionBarContributer extends
		BasicCollaberEditorActionContribuer {

	/**
	 * The id given here is also the key looked up in setActiveEditor.
	 */
	private RetargetEditorAction addPoll = new RetargetEditorAction(
			"Create Poll");
	private RetargetEditorAction editPoll;
	private RetargetEditorAction deletePoll;
	private RetargetEditorAction closePoll;
	private RetargetEditorAction filterList;

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		// The submenu holds create, edit, delete and close, but not the filter; it is placed after
		// the "edit" menu.
		MenuManager menu = new MenuManager(
				Messages.getString("PollsToolEditorActionBarContributer.PollsToolMenu"));
		menu.add(addPoll);
		menu.add(editPoll);
		menu.add(deletePoll);
		menu.add(closePoll);
		menuManager.insertAfter("edit", menu); //$NON-NLS-1$
		super.contributeToMenu(menuManager);
	}

	/**
	 * Forced-text mode shows each item's label beside its image. The toolbar puts close before
	 * delete, unlike the menu, and also carries the filter.
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem addPollItem = new ActionContributionItem(addPoll);
		addPollItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem editPollItem = new ActionContributionItem(
				editPoll);
		editPollItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem deletePollItem = new ActionContributionItem(
				deletePoll);
		deletePollItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem closePollItem = new ActionContributionItem(
				closePoll);
		closePollItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem filterListItem = new ActionContributionItem(
				filterList);
		filterListItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		toolBarManager.add(addPollItem);
		toolBarManager.add(editPollItem);
		toolBarManager.add(closePollItem);
		toolBarManager.add(deletePollItem);
		toolBarManager.add(filterListItem);
	}

	/**
	 * The part must be an ICollaberEditor, or the cast throws; each retarget then forwards to the
	 * action that editor registered under the same key.
	 */
	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		ICollaberEditor editor = (ICollaberEditor) part;
		addPoll.setAction(getAction(editor, "Create Poll"));
		editPoll.setAction(getAction(editor, "Edit Poll"));
		closePoll.setAction(getAction(editor, "Close Poll"));
		deletePoll.setAction(getAction(editor, "Delete Poll"));
		filterList.setAction(getAction(editor, "Filter List"));
	}

	public PollsToolEditorActionBarContributer() {
		addPoll.setImageDescriptor(PollUIImages.CREATE_POLL);

		editPoll = new RetargetEditorAction("Edit Poll");
		editPoll.setImageDescriptor(PollUIImages.EDIT_POLL);

		closePoll = new RetargetEditorAction("Close Poll");
		closePoll.setImageDescriptor(PollUIImages.CLOSE_POLL);

		deletePoll = new RetargetEditorAction("Delete Poll");
		deletePoll.setImageDescriptor(PollUIImages.DELETE_POLL);

		// The filter is built as a drop-down action, unlike the other four.
		filterList = new RetargetEditorAction("Filter List", IAction.AS_DROP_DOWN_MENU);
		filterList.setImageDescriptor(PollUIImages.FILTER);
	}
}
