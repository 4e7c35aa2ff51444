/*
 * Serializable record that a tag was attached to or removed from a note, holding the note's ID,
 * the tag ID and a type of ASSIGNED or DEASSIGNED.
 */
package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;

/**
 * An event causing a label to be associated/disassociated with a note.
 * 
 * 
 */
public class NoteLabelAssignedOrDeAssigned implements Serializable {

	private String noteId;
	private String label;
	private short type;
	private static final long serialVersionUID = 1L;
	public static final short ASSIGNED = 0;
	public static final short DEASSIGNED = 1;

	public NoteLabelAssignedOrDeAssigned(CollaberNote note, String tagId,
			short type) {
		this.noteId = note.getId();
		this.label = tagId;
		// Stored as given; nothing here checks it against the two constants.
		this.type = type;
	}

	public String getNoteId() {
		return noteId;
	}

	public String getLabel() {
		return label;
	}

	public short getType() {
		return type;
	}
}
