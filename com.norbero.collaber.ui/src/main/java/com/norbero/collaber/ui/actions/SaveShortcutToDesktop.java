/*
 * Labelled action for saving a desktop shortcut, created disabled, with no run or selection
 * handling defined here.
 */
package com.norbero.collaber.ui.actions;

import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Save shortcut to desktop.
 * 
 * 
 */
public class SaveShortcutToDesktop extends SelectionDispatchAction {

	public SaveShortcutToDesktop(IWorkbenchPartSite site) {
		super(site);
		setEnabled(false);
		setText(Messages
				.getString("SaveShortcutToDesktop.SaveShortCutDeskTopTxt")); //$NON-NLS-1$
	}

}
