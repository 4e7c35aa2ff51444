package com.norbero.collaber.workspace.notepad;

import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IModifiableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ITagableObject;

/**
 * Represents a note in notes.
 * 
 * 
 */
public interface INote extends ITagableObject, IReadable, ICreatedObject,
		IModifiableObject, IHideableObject {

	/**
	 * Alert type fired by a note when a modification from another member is applied; CollaberNote
	 * lists it as its only supported alert.
	 */
	public static final String ALERT_EVENT_MODIFIED = "com.norbero.collaber.workSpace.notepadTool.note.eventModified";

	/**
	 * Property name passed to listeners when a note's name or content changes through save, revert
	 * or an incoming change.
	 */
	public static final String PROPERTY_CONTENT = "content";

	/**
	 * Property name passed to listeners when only the note's name changes through an incoming
	 * command.
	 */
	public static final String PROPERTY_INFO = "info";

	/**
	 * Returns the ID of this Note.
	 * 
	 * @return The ID of this note.
	 */
	String getID();

	/**
	 * Returns the name of this Note
	 * 
	 * @return The display name of this Note
	 */
	String getName();

	/**
	 * Sets the name of this Note
	 */
	void setName(String title);

	/**
	 * Sets the Content of this Note
	 */
	void setContent(String content);

	/**
	 * Returns the content of this Note.
	 */
	String getData();

	/**
	 * Returns the Notepad tool this Note is part of.
	 * 
	 * @return Returns the tool that this is the member of.
	 */
	INotepadTool getTool();

	/**
	 * Returns the list of revisions of this note
	 * 
	 * 
	 * @return
	 */
	INoteRevision[] getRevisions();

	/**
	 * Change the Note data to one of the earlier revisions
	 * 
	 * @param noteRevision
	 * @throws InsufficientPermissionException
	 */
	void revertTo(INoteRevision noteRevision, String revisionNote)
			throws InsufficientPermissionException;

	/**
	 * Save the Note with latest changes present in the Content area
	 * 
	 * @param revisionNote
	 */
	void save(String revisionNote);
}
