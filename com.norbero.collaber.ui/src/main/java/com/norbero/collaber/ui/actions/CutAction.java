/*
 * Selection action labelled as Cut and bound to the workbench's standard cut command id.
 */
package com.norbero.collaber.ui.actions;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IWorkbenchSite;

public class CutAction extends SelectionDispatchAction {

	public CutAction(IWorkbenchSite site, Clipboard clipboard, SelectionDispatchAction pasteAction) {
		super(site);
		setText(Messages.getString("CutAction.Cut")); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.edit.cut"); //$NON-NLS-1$
	}

}
