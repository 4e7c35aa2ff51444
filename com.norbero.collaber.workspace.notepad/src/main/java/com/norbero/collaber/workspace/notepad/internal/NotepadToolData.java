/*
 * Carries one notepad change for the tool framework: the tool's id, a type code, a serializable
 * payload and the last-modified date; getType widens the stored short type to an int.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;
import java.util.Date;

public class NotepadToolData implements IToolData {

    private static final long serialVersionUID = 1L;

    public short type;
    private String toolId;
    private Serializable next;
    public Date lastModifiedDate;

    public NotepadToolData(Serializable next, short type, String id,
            Date lastModifiedDate) {
        this.next = next;
        this.type = type;
        this.toolId = id;
        this.lastModifiedDate = lastModifiedDate;
    }

    @Override
    public String getToolID() {
        return toolId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Serializable getNext() {
        return next;
    }

}
