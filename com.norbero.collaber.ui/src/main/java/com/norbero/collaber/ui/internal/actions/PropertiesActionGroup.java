/*
 * Wires one Properties dialog action to the view's selection provider. It installs the action as
 * the Properties global handler and adds it to the context menu's "group.properties" group. The
 * group disposes the action.
 */
package com.norbero.collaber.ui.internal.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * The Properties dialog for the view's selection, in the context menu and as global handler.
 */
public class PropertiesActionGroup extends ActionGroup {

	private final PropertyDialogAction propertiesAction;

	public PropertiesActionGroup(IViewPart part) {
		IWorkbenchSite site = part.getSite();
		propertiesAction = new PropertyDialogAction(site, site.getSelectionProvider());
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertiesAction);
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// Shown only when the action is enabled and the current selection has property pages to
		// show.
		if (propertiesAction.isEnabled() && propertiesAction.isApplicableForSelection()) {
			menu.appendToGroup("group.properties", propertiesAction); //$NON-NLS-1$
		}
	}

	@Override
	public void dispose() {
		propertiesAction.dispose();
		super.dispose();
	}
}
