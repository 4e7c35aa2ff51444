package com.norbero.collaber.ui.internal.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.BaseNewWizardMenu;

/**
 * The new-wizard shortcuts of the active perspective followed by "Other...".
 */
public class NewWizardMenu extends BaseNewWizardMenu {

	public NewWizardMenu(IWorkbenchWindow window) {
		// No contribution id is given for this item.
		super(window, null);
	}
}
