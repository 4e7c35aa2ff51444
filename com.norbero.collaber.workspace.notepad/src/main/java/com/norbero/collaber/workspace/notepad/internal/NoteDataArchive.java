/*
 * Archive metadata for a note; this constructor fills only name and content, and the CollaberNote
 * constructor that takes it generates a new ID.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.Date;

/**
 * Archive information about the note.
 * 
 * 
 */
public class NoteDataArchive extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;
	String name;
	String content;
	String creatorId;
	String lastModifierId;
	Date createdDate;
	Date lastModifiedDate;

	public NoteDataArchive(CollaberNote note) {
		super(note);

		this.name = note.getName();
		this.content = note.getContent();
	}
}
