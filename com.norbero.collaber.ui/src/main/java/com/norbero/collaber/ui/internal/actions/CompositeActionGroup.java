/*
 * Passes each action-group call on to its child groups in array order, so that order sets the
 * order of their menu and action-bar entries. The context is also stored on the composite itself.
 */
package com.norbero.collaber.ui.internal.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

/**
 * An action group made of other groups: every call is passed on to each of them.
 */
public class CompositeActionGroup extends ActionGroup {

	/**
	 * Starts empty, so calls made before setGroups do nothing. A null array makes every later call
	 * throw a NullPointerException.
	 */
	private ActionGroup[] groups = new ActionGroup[0];

	public CompositeActionGroup() {
	}

	public void setGroups(ActionGroup[] groups) {
		this.groups = groups;
	}

	@Override
	public void setContext(ActionContext context) {
		super.setContext(context);
		for (ActionGroup group : groups) {
			group.setContext(context);
		}
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (ActionGroup group : groups) {
			group.fillActionBars(actionBars);
		}
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		for (ActionGroup group : groups) {
			group.fillContextMenu(menu);
		}
	}

	@Override
	public void updateActionBars() {
		for (ActionGroup group : groups) {
			group.updateActionBars();
		}
	}

	@Override
	public void dispose() {
		for (ActionGroup group : groups) {
			group.dispose();
		}
		super.dispose();
	}
}
