package com.norbero.collaber.workspace.notepad;

import com.norbero.collaber.core.IContact;

/**
 * Listener interface for all events coming from the Note.
 * 
 * 
 */
public interface INoteToolListener {
	/**
	 * A note was removed
	 * 
	 * @param note
	 * @param singleProvider
	 */
	void noteRemoved(INote note, IContact singleProvider);

	/**
	 * A note was added
	 * 
	 * @param note
	 * @param singleProvider
	 */
	void noteAdded(INote note, IContact singleProvider);

	/**
	 * Custom event on a note
	 * 
	 * @param note
	 * @param prop
	 * @param contact
	 */
	void noteModified(INote note, String prop, IContact contact);

	/**
	 * Tool-level change, as opposed to a change on a single note; prop names what changed.
	 */
	void toolModified(INotepadTool tool, String prop);
}
