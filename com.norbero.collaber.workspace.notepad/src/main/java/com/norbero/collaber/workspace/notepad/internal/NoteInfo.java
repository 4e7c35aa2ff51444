/*
 * Serializable description of a note with name, content, ID and creator ID; the CollaberNote
 * constructor taking a NoteInfo rebuilds a note with the same ID.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

/**
 * Information about the note.
 * 
 * 
 */
public class NoteInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;
	public String Name;
	public String content;
	public String id;
	public String memberId;
	public long noteSize;

	public NoteInfo(CollaberNote note) {
		super(note);
		this.Name = note.getName();
		this.content = note.getContent();
		this.id = note.getId();
		this.memberId = note.getCreator().getID();
	}
}
