/*
 * Exposes a note to Rhino scripts as a JavaScript object of class CollaberNote, whose properties
 * and save function forward to the wrapped note.
 */
package com.norbero.collaber.workspace.notepad.ui;

import com.norbero.collaber.workspace.notepad.INote;

import org.mozilla.javascript.ScriptableObject;

public class CollaberNoteElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private INote _note;

	public CollaberNoteElement(INote note) {
		_note = note;

		String[] functions = { "save" };
		// Rhino looks up a public method named save on this class and binds it as a permanent
		// script function.
		defineFunctionProperties(functions, CollaberNoteElement.class, PERMANENT);

		// set properties
		defineProperty("content", CollaberNoteElement.class, PERMANENT);
		defineProperty("lastModifiedDate", CollaberNoteElement.class,
				READONLY | PERMANENT);
		defineProperty("createdDate", CollaberNoteElement.class, READONLY | PERMANENT);
		defineProperty("lastModifier", CollaberNoteElement.class, READONLY | PERMANENT);
		defineProperty("creator", CollaberNoteElement.class, READONLY | PERMANENT);
		defineProperty("name", CollaberNoteElement.class, PERMANENT);
		defineProperty("id", CollaberNoteElement.class, READONLY | PERMANENT);

	}

	@Override
	public String getClassName() {
		return "CollaberNote";
	}

	public INote getNote() {
		return _note;
	}

	public String getId() {
		return _note.getID();
	}

	public String getName() {
		return _note.getName();
	}

	public void setName(String name) {
		_note.setName(name);
	}

	public void setContent(String name) {
		_note.setContent(name);
	}

	/**
	 * Reads the note's data while setContent writes through the note's setContent, so the content
	 * property reads and writes through different note methods.
	 */
	public String getContent() {
		return _note.getData();
	}

	public Object getCreator() {
		return _note.getCreator();
	}

	public Object getLastModifier() {
		return _note.getLastModifier();
	}

	public Object getCreatedDate() {
		return _note.getCreatedDate();
	}

	public Object getLastModifiedDate() {
		return _note.getLastModifiedDate();
	}

	public void save(String revisionNote) {
		_note.save(revisionNote);
	}

}
