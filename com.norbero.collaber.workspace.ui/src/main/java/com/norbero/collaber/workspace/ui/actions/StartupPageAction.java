/*
 * Reopens the workspace start page in the active page, but only when that page shows the workspace
 * perspective; in any other perspective run does nothing. init must supply the window before run
 * is called.
 */
package com.norbero.collaber.workspace.ui.actions;

import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.StartPageEditorInput;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class StartupPageAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	@Override
	public void dispose() {
		// Nothing to dispose
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run(IAction action) {

		// check current perspective is WorkSpace one
		if (window
				.getActivePage()
				.getPerspective()
				.getId()
				.equals("com.norbero.collaber.workspace.ui.WorkspacePerspective")) {
			// In the workspace perspective the page input is expected to be the workspace; any
			// other input makes the cast throw ClassCastException.
			IAdaptable input = window.getActivePage().getInput();
			IWorkSpace space = (IWorkSpace) input;
			try {
				// A PartInitException only prints its stack trace; the user sees no dialog.
				window.getActivePage().openEditor(
						new StartPageEditorInput(space),
						"com.norbero.collaber.workspace.StartPageEditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

}
