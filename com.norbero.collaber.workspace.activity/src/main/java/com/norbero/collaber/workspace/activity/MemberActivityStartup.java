/*
 * Eclipse early-startup hook that turns workbench window and part events into calls on
 * MemberActivityManager. It registers as window listener and scans windows that are already open;
 * a window whose active page input is an IWorkSpace is remembered in a window-to-workspace map,
 * reported as opened, and its page gets this object as part listener. Editors whose input is an
 * ICollaberEditorInput wrapping an ITool report that tool active when opened, activated or brought
 * to top, and closed when the part closes. Closing a remembered window reports its workspace
 * closed.
 */
package com.norbero.collaber.workspace.activity;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;

import java.util.HashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MemberActivityStartup implements IStartup, IWindowListener,
		IPartListener {

	private IWorkbench workbench;
	private MemberActivityManager manager;
	/**
	 * Filled when a window's page shows a workspace; windowClosed reads it instead of the page.
	 */
	private HashMap<IWorkbenchWindow, IWorkSpace> map = new HashMap<>();

	@Override
	public void earlyStartup() {
		manager = MemberActivityManager.getDefault();
		workbench = PlatformUI.getWorkbench();
		workbench.addWindowListener(this);

		// Windows open before the listener was added get no windowOpened call, so they are handled
		// here the same way.
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				continue;
			}
			IAdaptable input = page.getInput();
			if (input != null && input instanceof IWorkSpace) {
				IWorkSpace wsp = (IWorkSpace) input;
				map.put(window, wsp);
				manager.workspaceOpened(wsp);
				page.addPartListener(this);
			}
		}
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		IWorkSpace wsp = map.get(window);
		if (wsp != null) {
			manager.workspaceClosed(wsp);
		}
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IAdaptable input = page.getInput();
		if (input != null && input instanceof IWorkSpace) {
			IWorkSpace wsp = (IWorkSpace) input;
			map.put(window, wsp);
			manager.workspaceOpened(wsp);
			page.addPartListener(this);
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		partOperation(part, true);
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		partOperation(part, true);
	}

	/**
	 * Shared by partActivated and partBroughtToTop: only editors whose input wraps an ITool lead
	 * to setActiveTool, and every other part is ignored.
	 */
	private void partOperation(IWorkbenchPart part, boolean opened) {
		if (part instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart) part).getEditorInput();
			if (input instanceof ICollaberEditorInput) {
				ICollaberEditorInput collaberInput = (ICollaberEditorInput) input;
				Object obj = collaberInput.getObject();
				if (obj instanceof ITool) {
					ITool tool = (ITool) obj;
					manager.setActiveTool(tool);
				}
			}
		}
	}

	/**
	 * Same input checks as partOperation, but reports the tool closed, which removes the local
	 * contact from its list.
	 */
	@Override
	public void partClosed(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart) part).getEditorInput();
			if (input instanceof ICollaberEditorInput) {
				ICollaberEditorInput collaberInput = (ICollaberEditorInput) input;
				Object obj = collaberInput.getObject();
				if (obj instanceof ITool) {
					ITool tool = (ITool) obj;
					manager.toolClosed(tool);
				}
			}
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {

	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart) part).getEditorInput();
			if (input instanceof ICollaberEditorInput) {
				ICollaberEditorInput collaberInput = (ICollaberEditorInput) input;
				Object obj = collaberInput.getObject();
				if (obj instanceof ITool) {
					ITool tool = (ITool) obj;
					manager.setActiveTool(tool);
				}
			}
		}
	}

}
