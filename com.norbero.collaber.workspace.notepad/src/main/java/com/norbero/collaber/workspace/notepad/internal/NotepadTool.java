/*
 * Keeps a workspace notepad's list of notes in step between the local user, the stored tool object
 * and other members. Local calls such as addNewNote and removeNote check permissions, update
 * notepadList and the stored list, then build a Command and send it through the space. Remote
 * Commands come back through processCommand, which routes to the new, remove or per-note handlers.
 * Notes are read from storage lazily on first use, guarded by isNoteItemsLoaded. Hidden notes stay
 * in notepadList but are counted in hiddenCount and hiddenCountLocal and filtered out of getNotes.
 */
package com.norbero.collaber.workspace.notepad.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.ext.AbstractTool;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INoteToolListener;
import com.norbero.collaber.workspace.notepad.INotepadTool;
import com.norbero.collaber.workspace.notepad.internal.migrator.Migrator;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class NotepadTool extends AbstractTool implements INotepadTool,
        IAlertProvider, IHideableObjectParent {

    /**
     * Type codes passed to fireNoteEvent to pick which listener callback runs.
     */
    private static final int EventRemoved = -1;

    private static final int EventAdded = 0;

    private static final int EventModified = 1;

    /**
     * Package-visible so NotepadToolMetaData can read the notes; it holds hidden notes as well as
     * visible ones.
     */
    ArrayList<CollaberNote> notepadList = new ArrayList<CollaberNote>();

    private boolean lock;

    private ListenerList listeners = new ListenerList();

    /**
     * Set once the notes have been read from storage or supplied by metadata, so loadItems reads
     * the stored list only once.
     */
    private boolean isNoteItemsLoaded = false;

    /**
     * Number of notes in notepadList whose isHidden is true.
     */
    private int hiddenCount;

    private boolean showHiddenObjects;

    /**
     * Number of notes hidden only from the local user (isHiddenFromMe).
     */
    private int hiddenCountLocal;

    /**
     * Field name of the note list inside the stored tool object; createChild and create use the
     * same name.
     */
    private static final String NOTEPAD_LIST = "notePadList";
    /**
     * Values placed in Command.command and matched in processCommand and getCommandData.
     */
    private static final short NEW_NOTE = 201;
    private static final short REMOVE_NOTE = 202;
    private static final short NOTE_DATA = 203;
	private Logger LOG = Logger.getLogger(NotepadTool.class);


    /**
     * Used by loadTool; the notes are not read here but on the first loadItems call.
     */
    public NotepadTool(ICollaberWorkSpace space, NotepadToolManager manager) {
        super(space, manager);
        registerAlerts();
    }

    private void registerAlerts() {
        CollaberPlugin.getCollaber().getAlertManager().register(this);
    }

    /**
     * Rebuilds the tool from a NotepadToolMetaData snapshot, creating a note for each NoteInfo and
     * counting hidden ones, so no storage read is needed afterwards.
     */
    public NotepadTool(IToolMetaData irmd, ICollaberWorkSpace space,
            NotepadToolManager manager) {
        super(space, manager, irmd);
        NotepadToolMetaData ntmd = (NotepadToolMetaData) irmd;
        for (NoteInfo ni : ntmd.dataList) {
            CollaberNote inf = new CollaberNote(ni, this);
            notepadList.add(inf);
            if (inf.isHidden()) {
                hiddenCount++;
            }
            if (inf.isHiddenFromMe()) {
                hiddenCountLocal++;
            }
        }
        isNoteItemsLoaded = true;
        registerAlerts();
    }

    /**
     * Creates a brand-new notepad and, unlike the other constructors, defines its permissions.
     */
    public NotepadTool(String name, String desc, ICollaberWorkSpace space,
            NotepadToolManager manager) {
        super(space, manager, name, desc);
        registerAlerts();
        initPermissions();
    }

    private void initPermissions() {
        // Adding, deleting one's own and editing one's own notes go to managers and participants;
        // deleting or editing others' notes goes to managers only.
        createPermission(
                "PERMISSION_ADD_NEWNOTE",
                Messages.getString("NotepadTool.AddNewNoteDescription"),
                Messages.getString("NotepadTool.AddNewNoteDisplayName"),
                new String[] { "ISpace.Manager",
                        "ISpace.Participant" });
        createPermission(
                "PERMISSION_DELETE_OTHERS_NOTE",
                Messages.getString("NotepadTool.DeleteOthersNoteDescription"),
                Messages.getString("NotepadTool.DeleteOthersNoteDisplayName"),
                new String[] { "ISpace.Manager" });
        createPermission(
                "PERMISSION_DELETE_OWN_NOTE",
                Messages.getString("NotepadTool.DeleteOwnNoteDescription"),
                Messages.getString("NotepadTool.DeleteOwnNoteDisplayName"),
                new String[] { "ISpace.Manager",
                        "ISpace.Participant" });
        createPermission(
                "PERMISSION_EDIT_ANY_NOTE",
                Messages.getString("NotepadTool.EditAnyNoteDescription"),
                Messages.getString("NotepadTool.EditAnyNoteDisplayName"),
                new String[] { "ISpace.Manager" });
        createPermission(
                "PERMISSION_EDIT_OWN_NOTE",
                Messages.getString("NotepadTool.ModifyOwnNoteDescription"),
                Messages.getString("NotepadTool.ModifyOwnNoteDisplayName"),
                new String[] { "ISpace.Manager",
                        "ISpace.Participant" });
    }

    public INote[] getDocuments() {
        return notepadList.toArray(new INote[0]);
    }

    @Override
    public synchronized INote createNote(String name) {
        if (!isNoteItemsLoaded) {
            loadItems();
            isNoteItemsLoaded = true;
        }
        CollaberNote n = new CollaberNote(this, name);
        return n;
    }

    /**
     * Adds to the in-memory list and, when a stored object exists, to the stored list as well,
     * committing at once.
     */
    private void notepadListAdd(CollaberNote n) {
        notepadList.add(n);
        if (obj != null) {
            obj.addToList(NOTEPAD_LIST, n);
            obj.commit();
        }
    }

    private void fireNoteEvent(INote n, int type, String property,
            IContact contact) {
        // An exception thrown by one listener is caught and ignored so the remaining listeners are
        // still called.
        for (Object l : listeners.getListeners()) {
            try {
                INoteToolListener lis = (INoteToolListener) l;
                switch (type) {
                case EventAdded:
                    lis.noteAdded(n, contact);
                    break;
                case EventRemoved:
                    lis.noteRemoved(n, contact);
                    break;
                case EventModified:
                    lis.noteModified(n, property, contact);
                default:
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles a remote removal; getNoteLocal is used so hidden notes can be removed too, and an
     * unknown id is ignored.
     */
    private void processRemoveNoteEvent(Command data, IMember mem) {
        CollaberNote n = getNoteLocal(data.arg1);
        if (n == null) {
            return;
        }
        // The sender may delete any note with the delete-others permission, or a note whose
        // creator is the same contact object as the sender's with the delete-own permission.
        if (getPermission("PERMISSION_DELETE_OTHERS_NOTE")
                .check(mem)
                || (n.getCreator() == mem.getContact() && getPermission(
                        "PERMISSION_DELETE_OWN_NOTE")
                        .check(mem))) {
			LOG.info("Note Removed:" + mem.toString());
            notepadListRemove(n);
            // Fire only if its not hidden
            if (!n.isHidden()) {
                fireNoteEvent(n, EventRemoved, null, mem.getContact());
                CollaberPlugin
                        .getCollaber()
                        .getAlertManager()
                        .fire("com.norbero.collaber.workSpace.notepadTool.noteRemovedFromNotepad",
                                1, n.getName(), this);
                notifyModification("notes", mem.getContact());
            } else {
                hiddenCount--;
            }
            if (n.isHiddenFromMe()) {
                hiddenCountLocal--;
            }
        }
    }

    private void notepadListRemove(INote n) {
        notepadList.remove(n);
        if (obj != null) {
            obj.removeFromList(NOTEPAD_LIST, n);
            obj.commit();
        }
    }

    /**
     * Handles a remote addition whose NoteInfo payload arrives in data.next; without the
     * permission the command is dropped silently.
     */
    private void processNewNoteEvent(Command data, IMember mem) {
        if (getPermission("PERMISSION_ADD_NEWNOTE").check(
                mem)) {
            if (data.next != null) {
				LOG.info("New Note Added:" + mem.toString());
                CollaberNote n = new CollaberNote((NoteInfo) data.next, this);
                notepadListAdd(n);
                // A note that arrives hidden is stored and counted but raises no listener event or
                // alert.
                if (!n.isHidden()) {
                    fireNoteEvent(n, EventAdded, null, mem.getContact());
                    CollaberPlugin
                            .getCollaber()
                            .getAlertManager()
                            .fire("com.norbero.collaber.workSpace.notepadTool.newNoteInNotepad",
                                    1, n, this);
                    notifyModification(
                            "notes",
                            mem.getContact());
                } else {
                    hiddenCount++;
                }
            } else {
				LOG.info("Note Info is null in processing new note added event");
            }
        }
    }

    @Override
    public void save(ISavedObject obj, IDataObject parentObject) {
        super.save(obj, parentObject);
        // Appends every note to the stored list after the base class has saved its own state.
        for (INote n : notepadList) {
            obj.addToList(NOTEPAD_LIST, n);
            isNoteItemsLoaded = true;
        }
        obj.commit();
    }

    @Override
    public List<? extends AbstractSpaceObject> loadItems() {
        // Reads only when not yet loaded and a stored object exists; otherwise the current list is
        // returned as is, so callers always get the live list.
        if (!isNoteItemsLoaded && obj != null) {
            obj.getList(NOTEPAD_LIST, notepadList);
            isNoteItemsLoaded = true;
            // Counters are rebuilt from the loaded notes; for example two hidden notes and one
            // hidden from me give hiddenCount 2 and hiddenCountLocal 1.
            for (CollaberNote note : notepadList) {
                if (note.isHidden()) {
                    hiddenCount++;
                }
                if (note.isHiddenFromMe()) {
                    hiddenCountLocal++;
                }
            }
        }
        return notepadList;
    }

    @Override
    public IDataObject createChild(String name) {
        // Storage asks for a child object per entry of the note list; an empty note is returned
        // for it to fill.
        if (name.equals(NOTEPAD_LIST)) {
            return new CollaberNote(this);
        }
        return super.createChild(name);
    }

    @Override
    public void create(IDataStructure os) {
        super.create(os);
        // Declares the note list field in the stored structure with CollaberNote as its element
        // class.
        os.add(NOTEPAD_LIST, (short) 20, CollaberNote.class.getName(),
                0, new int[0]);
    }

    public IToolMetaData getMetaData() {
        NotepadToolMetaData data = new NotepadToolMetaData(this);
        return data;
    }

    public void exportData(OutputStream file) {
    }

    public void importData(InputStream file) {
    }

    @Override
    public String[] getSupportedAlerts() {
        return new String[] { "com.norbero.collaber.workSpace.notepadTool.newNoteInNotepad",
                "com.norbero.collaber.workSpace.notepadTool.noteRemovedFromNotepad",
                "com.norbero.collaber.workSpace.tool.publicLabelAdded",
                "com.norbero.collaber.workSpace.tool.publicLabelRemoved",
                "com.norbero.collaber.workSpace.tool.toolInfoChanged"};
    }

    @Override
    public String getAlertProviderId() {
        return null;
    }

    /**
     * Listeners hear of the change before the read state is recomputed and the space is told.
     */
    public void notifyModification(String property, IContact contact) {
        for (Object listener : listeners.getListeners()) {
            ((INoteToolListener) listener).toolModified(this, property);
        }
        // The tool counts as read only if every note is read, e.g. read flags true, false, true
        // give false; with no notes isRead is left unchanged.
        if (notepadList.size() > 0) {
            isRead = true;
            for (INote each : notepadList) {
                isRead &= each.isRead();
            }
        }
        space.toolModified(property, this, contact);
    }

    /**
     * Called when a child object changes; listeners get noteModified only when the object is a
     * note, but the tool-level notification is sent in every case.
     */
    public void toolObjectModified(Object obj, String property,
            IContact contact) {
        Object[] list = listeners.getListeners();
        for (int i = 0; i < list.length; i++) {
            INoteToolListener listener = (INoteToolListener) list[i];
            if (obj instanceof INote) {
                listener.noteModified((INote) obj, property, contact);
            }
        }
        notifyModification("notes", contact);
    }

    @Override
    public synchronized void removeNote(INote note) {
        // Load notes
        if (!isNoteItemsLoaded) {
            loadItems();
            isNoteItemsLoaded = true;
        }
        IMember identityMember = getIdentityMember();
        // Same permission rule as for remote removals, checked against the local identity member.
        if (getPermission("PERMISSION_DELETE_OTHERS_NOTE")
                .check(identityMember)
                || (note.getCreator() == identityMember.getContact() && getPermission(
                        "PERMISSION_DELETE_OWN_NOTE")
                        .check(getIdentityMember()))) {
            notepadList.remove(note);
            if (note.isHidden()) {
                hiddenCount--;
            }
            if (note.isHiddenFromMe()) {
                hiddenCountLocal--;
            }
            // The local list and counters are changed first; then, inside one transaction, the
            // command is saved, sent to the space and the stored list updated.
            obj.startTransaction();
            Command cmd = new Command(getIdentityMember().getID(), REMOVE_NOTE,
                    note.getID(), null);
            obj.saveCommand(cmd);
            space.sendCommand(cmd, this);
            obj.removeFromList(NOTEPAD_LIST, note);
            obj.commit();
            obj.commitTransaction();
            // Listeners are told only after the transaction commits.
            fireNoteEvent(note, EventRemoved, null, identityMember.getContact());
            notifyModification("notes", identityMember.getContact());
        }
    }

    @Override
    public INote[] getNotes() {
        // Returns only visible notes; a note hidden from the local user is included only while
        // showHiddenObjects is true, e.g. notes A visible, B hidden, C hidden from me give [A] or,
        // with the flag on, [A, C].
        loadItems();
        ArrayList<INote> ret = new ArrayList<INote>();
        for (CollaberNote note : notepadList) {
            if (!note.isHidden()
                    && (showHiddenObjects || !note.isHiddenFromMe())) {
                ret.add(note);
            }
        }
        return ret.toArray(new INote[ret.size()]);
    }

    @Override
    public synchronized void addNewNote(INote note) {
        // Load notes
        loadItems();
        if (getPermission("PERMISSION_ADD_NEWNOTE").check(
                getIdentityMember())) {
            notepadListAdd((CollaberNote) note);
            obj.startTransaction();
            Command cmd = new Command(getIdentityMember().getID(), NEW_NOTE,
                    note.getID(), null);
            NoteInfo info = new NoteInfo((CollaberNote) note);
            cmd.next = info;
            obj.saveCommand(cmd);
            space.sendCommand(cmd, this);
            // Re-saves the tool and its list inside the same transaction before it is committed.
            save(obj, space);
            obj.commitTransaction();
            fireNoteEvent(note, EventAdded, null, getIdentityMember()
                    .getContact());
            notifyModification("notes", getIdentityMember()
                    .getContact());
        }
    }

    @Override
    public void addNoteToolListener(INoteToolListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeNoteToolListener(INoteToolListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getNotesCount() {
        // Counts all notes, hidden ones included.
        loadItems();
        return notepadList.size();
    }

    public synchronized void markChildrenRead() {
        for (CollaberNote eachNote : notepadList) {
            eachNote.setRead(true);
        }
    }

    @Override
    public synchronized void deleteToolData() {
        // Load notes
        if (!isNoteItemsLoaded) {
            loadItems();
            isNoteItemsLoaded = true;
        }
    }

    @Override
    public IMigrator getMigrator() {
        return new Migrator(super.getMigrator());
    }

    @Override
    public int getVersion() {
        // The notepad adds nothing to the base version.
        return super.getVersion() + 0;
    }

    @Override
    public boolean processCommand(Command data, IMember mem) {
        // Allow super to process
        if (super.processCommand(data, mem)) {
            return true;
        }
        // Notes must be loaded before a note id from the command can be looked up.
        loadItems();
        // Process Notepad Specific commands
        switch (data.command) {
        case NEW_NOTE:
            processNewNoteEvent(data, mem);
            break;
        case REMOVE_NOTE:
            processRemoveNoteEvent(data, mem);
            break;
        // Per-note changes carry the note id in arg1 and the note's own command in next, which is
        // passed on to that note.
        case NOTE_DATA:
			LOG.info("Notepad Tool Note Data:" + mem.toString());
            CollaberNote note = getNoteLocal(data.arg1);
            if (note == null) {
				LOG.info("Required note not found");
                return false;
            }
            if (data.next == null) {
				LOG.info("Command is null for processing Note data");
                return false;
            }
            if (note != null && data.next != null) {
                note.processCommand((Command) data.next, mem);
            }
            break;
        default:
            // Unknown command codes are reported as not handled; note that new and remove commands
            // return true even when a permission check rejected them.
            return false;
        }

        return true;
    }

    @Override
    public CollaberNote getNote(String id) {
        loadItems();
        for (Iterator iterator = notepadList.iterator(); iterator.hasNext();) {
            CollaberNote each = (CollaberNote) iterator.next();
            if (each.getID().equals(id)) {
                if(each.isHidden()){
                    return null;
                }
                return each;
            }
        }
        return null;
    }

    /**
     * This will return the note even if it is hidden
     */
    public CollaberNote getNoteLocal(String id) {
        // Searches only the notes already loaded, without calling loadItems.
        for (Iterator iterator = notepadList.iterator(); iterator.hasNext();) {
            CollaberNote each = (CollaberNote) iterator.next();
            if (each.getID().equals(id)) {
                return each;
            }
        }
        return null;
    }

    @Override
    public void copyObjectsFrom(ITool tool) {
        loadItems();
        if (getPermission("PERMISSION_ADD_NEWNOTE").check(
                getIdentityMember())) {
            // Copying a tool into itself is skipped.
            if (tool == this) {
                return;
            }
            INotepadTool notepadTool = (INotepadTool) tool;
            // Only the source's visible notes are copied, each through copyNote.
            for (INote note : notepadTool.getNotes()) {
                copyNote(note);
            }
        }
    }

    @Override
    public synchronized INote copyNote(INote note) {
        loadItems();
        if (getPermission("PERMISSION_ADD_NEWNOTE").check(
                getIdentityMember())) {
            // The copy gets a new note with the same name and content and is published through
            // addNewNote, which runs its own permission check and broadcast.
            CollaberNote newNote = new CollaberNote(this, note.getName());
            newNote.setContent(note.getData());
            addNewNote(newNote);
            return newNote;
        }
        return null;
    }

    @Override
    protected Serializable getCommandData(Command cmd) {
        loadItems();
        switch (cmd.command) {
        case NEW_NOTE:
            CollaberNote note = getNoteLocal(cmd.arg1);
            if (note != null) {
                return new NoteInfo(note);
            }
            break;
        case NOTE_DATA:
            note = getNoteLocal(cmd.arg1);
            if (note != null) {
                return note.getCommand(cmd.memberID, cmd.version);
            }
            break;
        }
        return null;
    }

    @Override
    protected void fillCommandData(Command command, ISpaceObject sender) {
        // Commands raised by a note are tagged as note data with that note's id, so processCommand
        // on the receiving side routes them back to the same note.
        if (sender instanceof INote) {
            command.command = NOTE_DATA;
            command.arg1 = ((INote) sender).getID();
        }
    }

    public boolean getShowHiddenObjects() {
        return showHiddenObjects;
    }

    @Override
    public void objectHidden(IHideableObject obj, boolean local) {
        if (local) {
            hiddenCountLocal++;
        } else {
            hiddenCount++;
        }
        fireNoteEvent((INote) obj, EventRemoved, null, getIdentityMember()
                .getContact());
    }

    @Override
    public void objectVisible(IHideableObject object, boolean local) {
        if (local) {
            hiddenCountLocal--;
        } else {
            hiddenCount--;
        }
        fireNoteEvent((INote) object, EventAdded, null, getIdentityMember()
                .getContact());
    }

    public void setShowHiddenObjects(boolean val) {
        // Setting the current value again fires nothing.
        if (showHiddenObjects == val) {
            return;
        }
        this.showHiddenObjects = val;
        // Only notes hidden from the local user change visibility here, so each gets an added
        // event when the flag turns on and a removed event when it turns off.
        if (showHiddenObjects == true) {
            for (INote note : notepadList) {
                if (note.isHiddenFromMe()) {
                    fireNoteEvent(note, EventAdded, null, getIdentityMember()
                            .getContact());
                }
            }
        } else {
            for (INote note : notepadList) {
                if (note.isHiddenFromMe()) {
                    fireNoteEvent(note, EventRemoved, null, getIdentityMember()
                            .getContact());
                }
            }
        }
    }

}
