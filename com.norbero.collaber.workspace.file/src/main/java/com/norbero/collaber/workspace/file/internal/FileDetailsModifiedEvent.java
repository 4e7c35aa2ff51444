package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.workspace.file.IFile;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * When the file details is modified or modified event occurred on file, this
 * event will be sent.
 * 
 * 
 */
public class FileDetailsModifiedEvent implements Serializable {

	/**
	 * Serialized with the event; fileObject must itself be serializable or sending this event
	 * fails at write time.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the changed file.
	 */
	public String fileName = null;

	/**
	 * The ID of the member who modified the details.
	 */
	public String memberId = null;

	/**
	 * The date on which the details were modified.
	 */
	public Date modifiedDate = null;

	/**
	 * The File object of the modified file.
	 */
	public IFile fileObject = null;

	/**
	 * The ID of the modified file.
	 */
	public String fileId = null;

	

}
