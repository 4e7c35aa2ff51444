package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

import java.util.ArrayList;

/**
 * Captures the tool's notes as NoteInfo entries; loadItems runs first so a tool not yet loaded
 * still yields its stored notes, and hidden notes are included.
 */
public class NotepadToolMetaData extends AbstractToolMetaData {

    private static final long serialVersionUID = 1L;

    public ArrayList<NoteInfo> dataList = new ArrayList<NoteInfo>();

    public NotepadToolMetaData(NotepadTool tool) {
        super(tool);
        tool.loadItems();
        for (CollaberNote note : tool.notepadList) {
            NoteInfo data = note.getNoteInfo();
            dataList.add(data);
        }
    }
}
