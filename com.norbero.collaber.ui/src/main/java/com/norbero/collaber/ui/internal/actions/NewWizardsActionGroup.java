/*
 * Builds one "New" submenu that holds the new-wizard list of the site's window and hangs it into
 * the context menu's "group.new" group. This group owns the submenu and disposes it.
 */
package com.norbero.collaber.ui.internal.actions;

import com.norbero.collaber.ui.internal.CollaberWorkbenchMessages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionGroup;

/**
 * A "New" submenu with the new wizards in the context menu.
 */
public class NewWizardsActionGroup extends ActionGroup {

	private final MenuManager newMenu = new MenuManager(CollaberWorkbenchMessages.Workbench_new);

	public NewWizardsActionGroup(IWorkbenchSite site) {
		newMenu.add(new NewWizardMenu(site.getWorkbenchWindow()));
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// The same submenu instance is appended each time the menu is filled.
		menu.appendToGroup("group.new", newMenu); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		newMenu.dispose();
		super.dispose();
	}
}
