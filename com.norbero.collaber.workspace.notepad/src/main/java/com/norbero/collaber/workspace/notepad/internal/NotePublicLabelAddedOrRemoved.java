package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;

/**
 * An event causing a label to be added or removed that is associated with all
 * notes.
 * 
 * 
 */
public class NotePublicLabelAddedOrRemoved implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final short PUBLIC_LABEL_ADDED = 0;
	public static final short PUBLIC_LABEL_REMOVED = 1;
	private String label;
	public short type;

	/**
	 * type is PUBLIC_LABEL_ADDED or PUBLIC_LABEL_REMOVED.
	 */
	public NotePublicLabelAddedOrRemoved(String label, short type) {
		this.label = label;
		this.type = type;
	}

	public String getLabel() {
		return label;
	}
}
