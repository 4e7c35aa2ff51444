/*
 * Serializable snapshot of a newly created note: its ID, content, title, size and creation date,
 * plus the owning tool's ID, the tool creator's ID and a nested NoteInfo.
 */
package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * Event that notes that a note has been created.
 * 
 * 
 */
public class NewNoteEvent implements Serializable {

	public String noteId;
	public String noteContent;
	public String noteTitle;
	public String toolId;
	public String memberId;
	public long noteSize;
	public Date createdDate;
	private static final long serialVersionUID = -6156465353174158673L;
	public NoteInfo next;

	public NewNoteEvent(CollaberNote aNote, NotepadTool tool) {
		this.noteId = aNote.getId();
		this.noteContent = aNote.getContent();
		this.noteTitle = aNote.getName();
		this.toolId = tool.getID();
		// Taken from the tool's creator, not from the note's creator.
		memberId = tool.getCreator().getID();
		next = aNote.getNoteInfo();
		this.noteSize = aNote.getNoteSize();
		createdDate = aNote.getCreatedDate();
	}
}
