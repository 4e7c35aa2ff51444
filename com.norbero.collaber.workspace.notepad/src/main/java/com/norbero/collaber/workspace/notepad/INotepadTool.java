package com.norbero.collaber.workspace.notepad;

import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

/**
 * The interface representation of an instance of a notepad tool. Allows to
 * monitor and modify the notes that this tool contains.
 * 
 * 
 */

public interface INotepadTool extends ITool, ITagableObject {

	/**
	 * Template name identifying this kind of tool.
	 */
	static final String TEMPLATE = "NotepadTool";

	public static final String ALERT_NEWNOTEINNOTEPAD = "com.norbero.collaber.workSpace.notepadTool.newNoteInNotepad";

	public static final String ALERT_NOTEREMOVEDFROMNOTEPAD = "com.norbero.collaber.workSpace.notepadTool.noteRemovedFromNotepad";

	/**
	 * Property name for changes to the set of notes held by the tool.
	 */
	public static final String PROPERTY_NOTES = "notes";

	// Permissions
	public static final String PERMISSION_ADD_NEWNOTE = "PERMISSION_ADD_NEWNOTE";
	/**
	 * Deleting a note the member owns; checked apart from the any-note permission.
	 */
	public static final String PERMISSION_DELETE_OWN_NOTE = "PERMISSION_DELETE_OWN_NOTE";
	/**
	 * The constant name says "any" but the stored permission key says "others"; the key string is
	 * what is matched, so keep it unchanged.
	 */
	public static final String PERMISSION_DELETE_ANY_NOTE = "PERMISSION_DELETE_OTHERS_NOTE";
	/**
	 * Editing is allowed on a member's own notes only when the member is also the owner of the
	 * note.
	 */
	public static final String PERMISSION_EDIT_OWN_NOTE = "PERMISSION_EDIT_OWN_NOTE";
	/**
	 * Editing any note; CollaberNote checks this first and skips the ownership test when it
	 * passes.
	 */
	public static final String PERMISSION_EDIT_ANY_NOTE = "PERMISSION_EDIT_ANY_NOTE";

	/**
	 * Returns the notes that this tool contains.
	 */
	public INote[] getNotes();

	/**
	 * Creates a new note with the given name.
	 */
	public INote createNote(String name);

	/**
	 * Adds an existing note object to the tool, unlike createNote which builds one from a name.
	 */
	public void addNewNote(INote note);

	/**
	 * Removes a note from the Notepad Tool
	 * 
	 * @param note
	 */
	public void removeNote(INote note);

	/**
	 * Removes the listener from this tool.
	 * 
	 * @param listener
	 */
	public void removeNoteToolListener(INoteToolListener listener);

	/**
	 * Adds a listener so that this object listens to the events coming from the
	 * note. These events are only those that happen after this call to this.
	 */
	public void addNoteToolListener(INoteToolListener listener);

	/**
	 * The number of notes this contains.
	 */
	public int getNotesCount();

	/**
	 * Returns a new note copied from the given one.
	 */
	public INote copyNote(INote note);

	/**
	 * Return the note who has given id
	 * 
	 * @param id
	 * 
	 * @return
	 */
	public INote getNote(String id);

}
