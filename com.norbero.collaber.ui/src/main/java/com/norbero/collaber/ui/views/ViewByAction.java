/*
 * Action that asks a space or contacts view to switch to the order constant it was built with; for
 * any other view it does nothing.
 */
package com.norbero.collaber.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;

public class ViewByAction extends Action {

	private int type;
	private IViewPart view;

	public ViewByAction(IViewPart view, int order, String text) {
		this.type = order;
		this.view = view;
		setText(text);
	}
	
	@Override
	public void run() {
		if (view instanceof SpaceView) {
			((SpaceView) view).setViewOrder(type);
		} else if(view instanceof ContactsView) {
			((ContactsView) view).setViewOrder(type);
		}
	}
}
