/*
 * Serializable snapshot of an edited note: ID, content, title, size, last modified date and a
 * nested NoteInfo, all read from the note at construction.
 */
package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;
import java.util.Date;

/**
 * Event that causes a change to an existing note.
 * 
 * 
 */
public class NoteObjectModified implements Serializable {
	public String noteId;
	public String noteContent;
	public String noteTitle;
	public NoteInfo noteInfo;
	public Date modifiedDate;
	public long noteSize;

	private static final long serialVersionUID = 1L;

	public NoteObjectModified(CollaberNote note) {
		this.noteId = note.getId();
		this.noteContent = note.getContent();
		this.noteTitle = note.getName();
		this.noteInfo = note.getNoteInfo();
		this.noteSize = note.getNoteSize();
		this.modifiedDate = note.getLastModifiedDate();

	}
}
