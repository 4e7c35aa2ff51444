/*
 * Connects file-tool model objects to the Eclipse adapter framework. registerAdapters puts one
 * factory on the platform adapter manager for IFile and IFileTool. getAdapter then returns shared
 * UI adapters, a new editor input for a tool, or a new Rhino wrapper for scripts.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class FileAdapterFactory implements IAdapterFactory {

	/**
	 * Both UI adapters are single shared instances returned for every request.
	 */
	private static FileToolFileUIAdapter fileToolfileUIAdapter = new FileToolFileUIAdapter();
	private static FileToolUIAdapter fileToolUIAdapter = new FileToolUIAdapter();

	public static void registerAdapters() {
		FileAdapterFactory adapterFactory = new FileAdapterFactory();
		IAdapterManager adapterManager = Platform.getAdapterManager();
		adapterManager.registerAdapters(adapterFactory, IFile.class);
		adapterManager.registerAdapters(adapterFactory, IFileTool.class);
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof IFile) {
				return fileToolfileUIAdapter;
			} else {
				return fileToolUIAdapter;
			}
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof IFileTool) {
				return new FileEditorInput((IFileTool) adaptableObject);
			}
		} else if(adapterType == Scriptable.class) {
			if (adaptableObject instanceof IFileTool) {
				return new FileToolElement((IFileTool) adaptableObject);
			}
			if (adaptableObject instanceof IFile) {
				return new CollaberFileElement((IFile) adaptableObject);
			}
		}
		// Unmatched combinations, such as an editor input requested for an IFile, yield null.
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class, ICollaberEditorInput.class, 
				Scriptable.class};
	}
}
