/*
 * Registers one factory for notes and notepad tools with the platform adapter manager and answers
 * adapter requests. UI adapter types get shared adapters, while editor inputs and Rhino script
 * wrappers are created anew on each call.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class NotepadAdapterFactory implements IAdapterFactory {

	/**
	 * One instance of each adapter, created when the class loads, is returned for every matching
	 * request.
	 */
	private static CollaberNoteUIAdapter noteUIAdapter = new CollaberNoteUIAdapter();

	private static NotepadToolUIAdapter notepadToolUIAdapter = new NotepadToolUIAdapter();

	public static void registerAdapters() {
		NotepadAdapterFactory factory = new NotepadAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, INote.class);
		manager.registerAdapters(factory, INotepadTool.class);
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			// Any object that is not a note gets the tool adapter, so the three UI adapter types
			// never return null.
			if (adaptableObject instanceof INote) {
				return noteUIAdapter;
			}
			return notepadToolUIAdapter;
		} else if (adapterType == ICollaberEditorInput.class) {
			if (adaptableObject instanceof INotepadTool) {
				return new NotepadEditorInput((INotepadTool) adaptableObject);
			}
		} else if (adapterType == Scriptable.class) {
			if (adaptableObject instanceof INotepadTool) {
				return new NotepadToolElement((INotepadTool) adaptableObject);
			}
			if (adaptableObject instanceof INote) {
				return new CollaberNoteElement((INote) adaptableObject);
			}
		}
		// Reached for an editor-input request on a note, a script request on an object of neither
		// type, or any other adapter type.
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}

}
