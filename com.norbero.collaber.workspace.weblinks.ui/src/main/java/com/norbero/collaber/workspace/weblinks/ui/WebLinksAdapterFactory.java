package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

/**
 * Supplies the UI and editor-input adapters of web links tools and their links, as registered in
 * plugin.xml. The UI adapters are shared singletons; editor inputs are created on each call.
 */
public class WebLinksAdapterFactory implements IAdapterFactory {

	private static WebLinkUIAdapter linkUIAdapter = new WebLinkUIAdapter();

	private static WebLinksToolUIAdapter toolUIAdapter = new WebLinksToolUIAdapter();

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// Every object that is not a link gets the tool adapter; the factory is meant to be
			// registered only for links and tools.
			if (adaptableObject instanceof IWebLink) {
				return (T) linkUIAdapter;
			}
			return (T) toolUIAdapter;
		} else if (adapterType == ICollaberEditorInput.class
				&& adaptableObject instanceof IWebLinksTool) {
			// A new input on each call; inputs of the same tool are equal, so an editor already
			// open for the tool is found.
			return (T) new WebLinksEditorInput((IWebLinksTool) adaptableObject);
		}
		return null;
	}

	public Class<?>[] getAdapterList() {
		// Must list every type getAdapter answers, since only listed types are asked of this
		// factory.
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class };
	}

}
