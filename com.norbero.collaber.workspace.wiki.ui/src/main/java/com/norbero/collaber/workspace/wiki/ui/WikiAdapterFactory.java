/*
 * Lets the Eclipse adapter manager turn wiki tools and wiki pages into UI adapters, editor inputs
 * and Rhino scriptable objects. registerAdapters installs one factory for both types. getAdapter
 * picks a result first by the requested type and then by the object's type, returning null for any
 * other combination.
 */
package com.norbero.collaber.workspace.wiki.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.wiki.IWikiPage;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class WikiAdapterFactory implements IAdapterFactory {

	/**
	 * These two instances are shared by every request for a UI or workbench adapter, while editor
	 * inputs and scriptables are created anew on each call.
	 */
	public static WikiPageUIAdapter wikiPageUIAdapter = new WikiPageUIAdapter();
	public static WikiToolUIAdapter wikiToolUIAdapter = new WikiToolUIAdapter();

	public static void registerAdapters() {
		WikiAdapterFactory factory = new WikiAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, IWikiPage.class);
		manager.registerAdapters(factory, IWikiTool.class);
	}

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// Tools are tested before pages, so an object implementing both gets the tool adapter.
			if (adaptableObject instanceof IWikiTool) {
				return wikiToolUIAdapter;
			}
			if (adaptableObject instanceof IWikiPage) {
				return wikiPageUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			// Only tools get an editor input; pages fall through to null.
			if (adaptableObject instanceof IWikiTool) {
				return new WikiEditorInput((IWikiTool) adaptableObject);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof IWikiTool) {
				return new WikiToolElement((IWikiTool) adaptableObject);
			} else if (adaptableObject instanceof IWikiPage) {
				return new WikiPageElement((IWikiPage) adaptableObject);
			}
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// Lists the five adapter types that getAdapter can answer.
		return new Class[] { ICollaberUIAdapter.class,
				ICollaberEditorInput.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class, Scriptable.class,

		};
	}

}
