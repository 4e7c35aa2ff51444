/*
 * Adapts polls and poll tools to the UI adapter, editor input and Rhino Scriptable types.
 * registerAdapters registers one instance for both IPoll and IPollsTool with the platform adapter
 * manager. UI adapter requests get one of two adapters that the factory creates once and shares.
 * Editor inputs and script wrappers are created anew for each request. Unsupported combinations
 * return null.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class PollToolAdapterFactory implements IAdapterFactory {

	/**
	 * One of each adapter for each factory, returned for every UI adapter request.
	 */
	private PollToolUIAdapter pollToolUIAdapter;
	private PollUIAdapter pollUIAdapter;

	public PollToolAdapterFactory() {
		super();
		pollToolUIAdapter = new PollToolUIAdapter();
		pollUIAdapter = new PollUIAdapter();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 * java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// All three UI adapter types get the same object. A poll gets the poll adapter, and any
		// other object, such as a tool, gets the tool adapter.
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof IPoll) {
				return pollUIAdapter;
			}
			return pollToolUIAdapter;
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof IPollsTool) {
				IPollsTool tool = (IPollsTool) adaptableObject;
				return new PollToolEditorInput(tool);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof IPollsTool) {
				IPollsTool tool = (IPollsTool) adaptableObject;
				return new PollsToolElement(tool);
			} else if (adaptableObject instanceof IPoll) {
				return new CollaberPollsElement((IPoll) adaptableObject);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class[] getAdapterList() {
		// Lists the five types that getAdapter answers, so the platform knows to consult this
		// factory for them.
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class, ICollaberEditorInput.class,
				Scriptable.class };
	}

	/**
	 * Call once before adapting polls or tools. Each call registers a further factory.
	 */
	public static void registerAdapters() {
		PollToolAdapterFactory factory = new PollToolAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, IPoll.class);
		manager.registerAdapters(factory, IPollsTool.class);
	}

}
