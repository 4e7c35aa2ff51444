/*
 * Snapshot of a notepad tool's name, description and last-modified date; the second constructor
 * copies these values straight from a live NotepadTool.
 */
package com.norbero.collaber.workspace.notepad.internal;

import java.io.Serializable;
import java.util.Date;

public class NotepadToolInfoChanged implements Serializable {


    private static final long serialVersionUID = 1L;
    public String name;
    public String description;
    public Date lastmodifiedDate;

    public NotepadToolInfoChanged(String name, String description,
            Date lastModifiedDate) {
        this.name = name;
        this.description = description;
        this.lastmodifiedDate = lastModifiedDate;
    }

    public NotepadToolInfoChanged(NotepadTool tool) {
        this.name = tool.getName();
        this.description = tool.getDescription();
        this.lastmodifiedDate = tool.getLastModifiedDate();
    }

}
