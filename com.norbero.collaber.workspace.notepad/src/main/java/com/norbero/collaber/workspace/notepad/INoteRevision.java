package com.norbero.collaber.workspace.notepad;

import com.norbero.collaber.core.IContact;

import java.util.Date;

/**
 * Audit information about a note.
 * 
 * 
 */
public interface INoteRevision {

	/**
	 * The contact who last modified this Note
	 * 
	 * @return
	 */
	IContact getLastModifier();

	/**
	 * Last modified date of this Note
	 * 
	 * @return
	 */
	Date getLastModifiedDate();

	/**
	 * Version of this revision
	 * 
	 * @return
	 */
	int getVersionNumber();

	/**
	 * Content of this Note at this revision
	 * 
	 * @return
	 */
	String getData();

	/**
	 * Title of this Note at this revision
	 * 
	 * @return
	 */
	String getName();

	/**
	 * Description for this version of this Note.
	 * 
	 * @return
	 */
	String getRevisionNote();

}
