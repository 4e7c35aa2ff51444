/*
 * Adds the workbench Import and Export wizard actions of the view's window to the context menu's
 * "group.save" group. The group creates both actions and disposes them along with itself.
 */
package com.norbero.collaber.ui.internal.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ActionGroup;

/**
 * The Import and Export wizard dialogs in the view's context menu.
 */
public class ImportActionGroup extends ActionGroup {

	private final IWorkbenchAction importAction;
	private final IWorkbenchAction exportAction;

	public ImportActionGroup(IViewPart part) {
		IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
		importAction = ActionFactory.IMPORT.create(window);
		exportAction = ActionFactory.EXPORT.create(window);
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// The menu must already contain "group.save". Import is appended first, so it sits above
		// Export.
		menu.appendToGroup("group.save", importAction); //$NON-NLS-1$
		menu.appendToGroup("group.save", exportAction); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		importAction.dispose();
		exportAction.dispose();
		super.dispose();
	}
}
