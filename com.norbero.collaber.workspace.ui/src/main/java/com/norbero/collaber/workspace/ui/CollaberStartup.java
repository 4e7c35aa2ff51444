/*
 * Hooks into the workbench at startup and listens to its windows. Activating a
 * launchpad-perspective window whose page input is an identity records that identity once and
 * subscribes this object to its space events. Opening a workspace-perspective window opens the
 * start page editor on that page's input. A removed space closes each workspace-perspective window
 * whose page input is that same space object.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceListener;
import com.norbero.collaber.workspace.IWorkSpace;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the start page in new workspace windows and closes the workspace
 * windows of spaces that have been removed.
 */
public class CollaberStartup implements IStartup, IWindowListener,
		ISpaceListener {

	/**
	 * Set only once, from the first launchpad window seen with an identity input; later identities
	 * are ignored, so only that identity's spaces are followed.
	 */
	private IIdentity identity;
	private IWorkbench workbench;

	@Override
	public void earlyStartup() {
		workbench = PlatformUI.getWorkbench();
		workbench.addWindowListener(this);
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {

		if (window.getActivePage().getPerspective().getId()
				.equals("com.norbero.collaber.ui.launchpadPerspective")) {
			IAdaptable input = window.getActivePage().getInput();
			if (input instanceof IIdentity) {
				if (identity == null) {
					identity = (IIdentity) input;
					identity.addSpaceListener(this);
				}
			}
		}

	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {

	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		if (window.getActivePage().getPerspective().getId()
				.equals("com.norbero.collaber.workspace.ui.WorkspacePerspective")) {
			IAdaptable input = window.getActivePage().getInput();
			IWorkSpace space = (IWorkSpace) input;
			try {
				window.getActivePage().openEditor(
						new StartPageEditorInput(space),
						"com.norbero.collaber.workspace.StartPageEditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void spaceCreated(ISpace space) {

	}

	@Override
	public void spaceModified(ISpace space, String property) {

	}

	@Override
	public void spaceRemoved(final ISpace space, boolean fromNetwork) {
		// The window walk is posted to the UI thread with asyncExec, since SWT windows may only be
		// touched there; this method returns before any window closes.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
					// Windows without an active page are skipped before their perspective is read.
					if (window.getActivePage() == null) {
						continue;
					}
					if (!window.getActivePage().getPerspective().getId()
							.equals("com.norbero.collaber.workspace.ui.WorkspacePerspective")) {
						continue;
					}
					Object obj = window.getActivePage().getInput();
					if (!(obj instanceof ISpace)) {
						continue;
					}
					// This compares object identity, so only the very space object passed in
					// matches, not an equal copy.
					if (obj == space) {
						window.close();
					}
				}
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		identity.removeSpaceListener(this);
		super.finalize();
	}
}
