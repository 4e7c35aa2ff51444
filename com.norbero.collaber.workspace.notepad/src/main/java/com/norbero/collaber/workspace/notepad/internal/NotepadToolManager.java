/*
 * Creates and removes notepad tools for a workspace and describes the notepad tool type by id,
 * name, description, author and version. Each creation path maps to one NotepadTool constructor:
 * from metadata, rebuilding the notes from the snapshot; from a name and description, making a new
 * tool with its permissions; and through loadTool, where notes are read from storage later on
 * first use. Removal is passed to the tool itself together with the member who removed it. The
 * manager reports that it is not a singleton.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

public class NotepadToolManager extends PlatformObject implements IToolManager {

    private static final String templateId = "NotepadTool";
    private static final String defaultName = Messages
            .getString("NotepadToolManager.Notepad");
    private static final String version = "0.0.1";
    private static final String desc = Messages
            .getString("NotepadToolManager.description");
    private static final String author = "Example Software Ltd";

    @Override
    public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {
        return new NotepadTool(irmd, space, this);
    }

    @Override
    public ICollaberTool createTool(String name, String desc,
            ICollaberWorkSpace space) {
        return new NotepadTool(name, desc, space, this);
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getDescription() {
        return desc;
    }

    @Override
    public String getName() {
        return defaultName;
    }

    @Override
    public String getToolClass() {
        return NotepadTool.class.getName();
    }

    @Override
    public String getID() {
        return templateId;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public synchronized ICollaberTool loadTool(ICollaberWorkSpace space) {
        return new NotepadTool(space, this);
    }

    @Override
    public synchronized void removeTool(ITool tool, IMember removedBy) {
        ((NotepadTool) tool).removeTool(removedBy);
    }

    @Override
    public String toString() {
        return defaultName;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

}
