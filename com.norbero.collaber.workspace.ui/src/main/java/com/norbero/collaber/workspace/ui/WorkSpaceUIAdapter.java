/*
 * Adapts workspace objects for the collaber UI: it gives their link, label, status text, parent
 * identity, child tools, icon, rename and principal member. Every method casts its argument to
 * IWorkSpace. Opening a workspace brings forward the window that already shows it, or else opens a
 * new workbench window in the workspace perspective with the workspace as input.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.IWorkSpace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

public class WorkSpaceUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	/**
	 * Perspective ID passed to openWorkbenchWindow when no window shows the workspace yet.
	 */
	private static final String WORKSPACE_PERSPECTIVE = "com.norbero.collaber.workspace.ui.WorkspacePerspective";

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IWorkSpace space = (IWorkSpace) element;
		return "collaber://SPACES/" + space.getID();
	}

	@Override
	public void open(IWorkbenchPart part, Object obj) {
		try {

			// A workspace counts as open when some window's active page has this exact object,
			// compared by reference, as its input.
			IWorkbenchWindow window = getExistingWindow(part, obj);
			if (window == null) {
				part.getSite().getWorkbenchWindow().getWorkbench()
						.openWorkbenchWindow(WORKSPACE_PERSPECTIVE,
								(IAdaptable) obj);
			} else {
				// Activates the existing window's shell and then restores it in case it was
				// minimized.
				window.getShell().forceActive();
				window.getShell().setMinimized(false);
			}
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first matching window, skipping windows without an active page, or null when
	 * there is no match.
	 */
	private IWorkbenchWindow getExistingWindow(IWorkbenchPart part, Object obj) {
		IWorkbench workbench = part.getSite().getWorkbenchWindow()
				.getWorkbench();
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				if (page.getInput() == obj) {
					return window;
				}
			}
		}
		return null;
	}

	@Override
	public boolean openable(Object obj) {
		return true;
	}

	@Override
	public Object getParent(Object element) {
		return ((IWorkSpace) element).getIdentity();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IWorkSpace) element).getName();
	}

	@Override
	public String getLabel(Object element) {
		return ((IWorkSpace) element).getName();
	}

	@Override
	public Object[] getChildren(Object element) {
		IWorkSpace space = (IWorkSpace) element;
		List<Object> list = new ArrayList<Object>();
		// Copies the tools of the space into a fresh array.
		for (int i = 0; i < space.getTools().length; i++) {
			list.add(space.getTools()[i]);
		}
		return list.toArray();
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return WorkspaceUIImage.WORKSPACE;
	}

	@Override
	public boolean canRename(Object obj) {
		IWorkSpace space = (IWorkSpace) obj;
		return true;
	}

	@Override
	public void setName(Object obj, String name) {
		IWorkSpace space = (IWorkSpace) obj;
		// A permission failure is only printed, so the caller gets no sign of it.
		try {
			space.setName(name);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IWorkSpace space = (IWorkSpace) obj;
		return space.getIdentityMember();
	}

}
