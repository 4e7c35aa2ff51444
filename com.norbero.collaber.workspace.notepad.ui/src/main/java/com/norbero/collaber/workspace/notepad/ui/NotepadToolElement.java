/*
 * Exposes a notepad tool to Rhino scripts as class NotepadTool, adding note functions and a
 * notesCount property on top of ToolElement.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

public class NotepadToolElement extends ToolElement {

	private INotepadTool notepadTool;
	private static final long serialVersionUID = 1L;

	public NotepadToolElement(INotepadTool tool) {
		super(tool);
		this.notepadTool = tool;

		// add functions
		String[] functions = { "createNote", "addNewNote", "removeNote",
				"getNote" };
		defineFunctionProperties(functions, NotepadToolElement.class,
				READONLY | PERMANENT);

		// set properties
		defineProperty("notesCount", NotepadToolElement.class, READONLY | PERMANENT);

	}

	@Override
	public String getClassName() {
		return "NotepadTool";
	}

	public Object getNote(int index) {
		// The index goes straight into the notes array, so out-of-range values throw
		// ArrayIndexOutOfBoundsException; the note comes back without a script wrapper.
		return notepadTool.getNotes()[index];
	}

	public Object createNote(String name) {
		return notepadTool.createNote(name);
	}

	/**
	 * Accepts either a script wrapper or a plain note: a wrapper is unwrapped to its note, and
	 * anything else is cast to INote, throwing ClassCastException if it is not one.
	 */
	public void addNewNote(Object note) {
		if (note instanceof CollaberNoteElement) {
			INote innerNote = ((CollaberNoteElement) note).getNote();
			notepadTool.addNewNote(innerNote);
		} else {
			notepadTool.addNewNote((INote) note);
		}
	}

	public void removeNote(Object note) {
		if (note instanceof CollaberNoteElement) {
			INote innerNote = ((CollaberNoteElement) note).getNote();
			notepadTool.removeNote(innerNote);
		} else {
			notepadTool.removeNote((INote) note);
		}
	}

	public int getNotesCount() {
		return notepadTool.getNotesCount();
	}
}
