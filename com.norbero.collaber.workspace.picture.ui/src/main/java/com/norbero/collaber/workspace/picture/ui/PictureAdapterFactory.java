/*
 * Supplies UI, editor-input and scripting adapters for pictures and picture tools through the
 * platform adapter manager. registerAdapters must run before the platform can ask this factory
 * about either type. getAdapter chooses by the requested adapter type, then by the object's type.
 * The UI adapters are two shared instances, while editor inputs and Rhino wrappers are built fresh
 * on each call.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class PictureAdapterFactory implements IAdapterFactory {
	/**
	 * One instance shared by every picture for all three UI adapter types.
	 */
	private static PictureUIAdapter pictureUIAdapter = new PictureUIAdapter();
	private static PictureToolUIAdapter pictureToolUIAdapter = new PictureToolUIAdapter();

	public static void registerAdapters() {
		PictureAdapterFactory factory = new PictureAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		// Registered for IPicture and IPictureTool only, so the platform routes just those two
		// types here.
		manager.registerAdapters(factory, IPicture.class);
		manager.registerAdapters(factory, IPictureTool.class);
	}

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof IPicture) {
				return pictureUIAdapter;
			} else {
				// Any object that is not an IPicture gets the tool adapter; given the registration
				// above, that is a tool.
				return pictureToolUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			// Only tools have an editor input; a picture asking for one falls through to null.
			if (adaptableObject instanceof IPictureTool) {
				IPictureTool tool = (IPictureTool) adaptableObject;
				return new PictureEditorInput(tool);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof IPictureTool) {
				IPictureTool tool = (IPictureTool) adaptableObject;
				return new PictureToolElement(tool);
			} else if (adaptableObject instanceof IPicture) {
				IPicture pic = (IPicture) adaptableObject;
				return new CollaberPictureElement(pic);
			}
		}
		// Returned for any other pair, for example a picture asked for ICollaberEditorInput.
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		// Lists every type getAdapter can answer; the adapter manager consults this list.
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}

}
