package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;

/**
 * Event that notes that a note has been modified.
 * 
 * 
 */
public class ModifyNoteEvent implements Serializable {

	private static final long serialVersionUID = -8230358683872027574L;
	public Serializable next;
	public String memberId;

	/**
	 * The member ID is the tool creator's, not the member who modified the note.
	 */
	public ModifyNoteEvent(NoteObjectModified modified, NotepadTool tool) {
		next = modified;
		memberId = tool.getCreator().getID();
	}
}
