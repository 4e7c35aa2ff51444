/*
 * Adds the chat editor's local and network clear actions to a Chat menu placed after the edit
 * menu, and to the toolbar as text-labelled items. The contributed actions are retargetable
 * placeholders. Whenever a chat editor becomes active, setActiveEditor points them at the real
 * actions that editor registered under the same keys, so the menu and toolbar act on the current
 * editor.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.ui.BasicCollaberEditorActionContribuer;
import com.norbero.collaber.ui.ICollaberEditor;
import com.norbero.collaber.ui.actions.RetargetEditorAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IEditorPart;

public class ChatEditorActionBarContributor extends BasicCollaberEditorActionContribuer  {
        
	private RetargetEditorAction clearAllAction = new RetargetEditorAction(
			"Clear");

	private RetargetEditorAction clearAllFromNetworkAction;

	public ChatEditorActionBarContributor() {
		super();

		clearAllAction.setImageDescriptor(ChatUIImages.CLEAR_ALL);
		clearAllFromNetworkAction = new RetargetEditorAction(
				"Clear All From Network");
		clearAllFromNetworkAction
				.setImageDescriptor(ChatUIImages.CLEAR_FROM_NETWORK);

	}

	public void contributeToMenu(IMenuManager menuManager) {
		MenuManager menu = new MenuManager(Messages.getString("ChatEditorActionBarContributor.ChatToolMenu"));
		menu.add(clearAllAction);
		menu.add(clearAllFromNetworkAction);
		menuManager.insertAfter("edit", menu);
		super.contributeToMenu(menuManager);
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem clearAllLocalItem = new ActionContributionItem(
				clearAllAction);
		clearAllLocalItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		ActionContributionItem clearAllNetworkItem = new ActionContributionItem(
				clearAllFromNetworkAction);
		clearAllNetworkItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolBarManager.add(clearAllLocalItem);
		toolBarManager.add(clearAllNetworkItem);
	}

	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		// The cast requires every editor this contributor is attached to to implement
		// ICollaberEditor.
		ICollaberEditor toolEditor = (ICollaberEditor) targetEditor;
		// The keys Clear and Clear All From Network must match the ids ChatToolEditor passes to
		// setAction, or the placeholders get no action to run.
		clearAllAction.setAction(getAction(toolEditor, "Clear"));
		clearAllFromNetworkAction.setAction(getAction(toolEditor,
				"Clear All From Network"));
	}

}
