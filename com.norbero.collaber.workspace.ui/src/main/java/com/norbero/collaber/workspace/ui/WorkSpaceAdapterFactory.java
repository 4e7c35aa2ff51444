/*
 * Supplies adapters for workspaces. Requests for ICollaberUIAdapter, IWorkbenchAdapter or
 * IWorkbenchAdapter2 all receive one shared WorkSpaceUIAdapter, while Scriptable receives a new
 * WorkspaceElement wrapping the workspace on each request. Any other type or object yields null.
 * registerAdapters builds one factory and registers it with the platform adapter manager for both
 * IWorkSpace and Scriptable.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.script.WorkspaceElement;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class WorkSpaceAdapterFactory implements IAdapterFactory {

	/**
	 * One instance serves every workspace this factory adapts, so it is shared state across all of
	 * them.
	 */
	private WorkSpaceUIAdapter workSpaceUIAdapter = new WorkSpaceUIAdapter();

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class || adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// A UI adapter request for anything that is not a workspace falls through to null.
			if (adaptableObject instanceof IWorkSpace) {
				return workSpaceUIAdapter;
			}
		} else if (adapterType == Scriptable.class && adaptableObject instanceof IWorkSpace) {
			IWorkSpace space = (IWorkSpace) adaptableObject;
			return new WorkspaceElement(space);
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// Lists all four types the manager may ask for, though getAdapter answers each only when
		// the object is an IWorkSpace.
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				Scriptable.class };
	}

	public static void registerAdapters() {
		WorkSpaceAdapterFactory factory = new WorkSpaceAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, IWorkSpace.class);
		// Registering for Scriptable as well makes the manager consult this factory for Scriptable
		// objects, but getAdapter still returns null for them unless they are also an IWorkSpace.
		manager.registerAdapters(factory, Scriptable.class);
	}

}
