/*
 * Serializable event that carries only the id of a removed note, taken from the note when it is
 * created.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.workspace.notepad.INote;

import java.io.Serializable;

public class RemoveNoteEvent implements Serializable {

    private static final long serialVersionUID = 1L;
    public String noteId;

    public RemoveNoteEvent(INote note) {
        noteId = note.getID();
    }
}
