/*
 * Holds the view's two clear-history actions and builds them with the view's site and localized
 * labels. It places them in the view's pull-down menu between two separators. ChatView turns both
 * on or off together through enableActions as its chat tool appears or goes away.
 */
package com.norbero.collaber.workspace.chat.ui;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionGroup;

public class ChatViewActionGroup extends ActionGroup {

	private ClearAllAction clearAllAction;
	private ClearAllFromNetworkAction clearAllFromNetworkAction;

	private ChatView view;

	public ChatViewActionGroup(ChatView view) {
		this.view = view;
		IViewSite site = view.getViewSite();
		clearAllAction = new ClearAllAction(this.view, site, Messages.getString("ChatToolEditor.ClearLocalChat"));
		clearAllFromNetworkAction = new ClearAllFromNetworkAction(this.view, site,
				Messages.getString("ChatToolEditor.ClearNetworkChat"));
	}

	/**
	 * Both actions always share one enabled state.
	 */
	public void enableActions(boolean val) {
		clearAllAction.setEnabled(val);
		clearAllFromNetworkAction.setEnabled(val);
	}

	public void fillActionBars(IActionBars actionBars) {
		// The superclass contributions are added first, then the menu entries are appended.
		super.fillActionBars(actionBars);
		fillPullDownMenu(actionBars.getMenuManager());
	}

	private void fillPullDownMenu(IMenuManager menu) {
		// The separators keep the two clear actions apart from other entries in the same menu.
		menu.add(new Separator());
		menu.add(clearAllAction);
		menu.add(clearAllFromNetworkAction);
		menu.add(new Separator());
	}

	private void fillToolBar(IToolBarManager toolBarManager) {
		ActionContributionItem clearAllLocalItem = new ActionContributionItem(clearAllAction);
		clearAllLocalItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		ActionContributionItem clearAllNetworkItem = new ActionContributionItem(clearAllFromNetworkAction);
		clearAllNetworkItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		toolBarManager.add(clearAllLocalItem);
		toolBarManager.add(clearAllNetworkItem);
	}

}
