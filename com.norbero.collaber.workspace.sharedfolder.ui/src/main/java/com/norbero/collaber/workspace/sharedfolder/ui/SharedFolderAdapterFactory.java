/*
 * Lets the platform adapter manager turn a shared-folder tool into a UI adapter, an editor input
 * or a script-facing element. registerAdapters must run before such requests are made, or the
 * manager never consults this factory. getAdapter chooses its result by the requested type and
 * returns null whenever the object is not a shared-folder tool.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class SharedFolderAdapterFactory implements IAdapterFactory {

	public static void registerAdapters() {
		SharedFolderAdapterFactory factory = new SharedFolderAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		// Registering against ISharedFolderTool means the manager asks this factory only about
		// objects of that type.
		manager.registerAdapters(factory, ISharedFolderTool.class);
	}

	/**
	 * A single UI adapter instance serves every tool for all three UI-related types, while editor
	 * inputs and script elements are built anew on each call.
	 */
	private SharedFolderToolUIAdapter sharedFolderUIAdapter = new SharedFolderToolUIAdapter();

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof ISharedFolderTool) {
				return sharedFolderUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof ISharedFolderTool) {
				return new SharedFolderEditorInput(
						(ISharedFolderTool) adaptableObject);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof ISharedFolderTool) {
				return new SharedFolderToolElement(
						(ISharedFolderTool) adaptableObject);
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList() {
		// Lists exactly the five types that getAdapter handles, so the manager can tell what this
		// factory can provide.
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}

}
