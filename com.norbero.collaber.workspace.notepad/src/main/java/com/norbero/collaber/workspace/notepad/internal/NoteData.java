/*
 * Serializable payload of NOTE_CHANGED commands, holding the note's ID, name, content, last
 * modifier ID, modified date and version at the moment it is built.
 */
package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;
import java.util.Date;

public class NoteData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String content;
	public String modifierId;
	public Date modifiedDate;
	private String noteId;
	public int version;

	public NoteData(CollaberNote note) {
		this.noteId = note.getId();
		this.name = note.getName();
		this.content = note.getContent();
		// The note must have a last modifier; receivers turn this ID back into a contact.
		this.modifierId = note.getLastModifier().getID();
		this.modifiedDate = note.getLastModifiedDate();
		this.version = note.getNoteVersion();
	}

	public String getNoteId() {
		return noteId;
	}

}
