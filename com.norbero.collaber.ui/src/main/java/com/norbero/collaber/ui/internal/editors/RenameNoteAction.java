/*
 * Passes the workbench site to SelectionDispatchAction and adds no behaviour of its own.
 */
package com.norbero.collaber.ui.internal.editors;

import com.norbero.collaber.ui.actions.SelectionDispatchAction;

import org.eclipse.ui.IWorkbenchSite;

public class RenameNoteAction extends SelectionDispatchAction {

	public RenameNoteAction(IWorkbenchSite site) {
		super(site);
	}

}
