/*
 * Serializable record of one content change, naming the file, its object and ID, the member and
 * the date; it has fields only and no behaviour.
 */
package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.workspace.file.IFile;

import java.io.Serializable;
import java.util.Date;

public class FileContentModifiedEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fileName = null;
	public String memberId = null;
	public Date modifiedDate = null;
	public IFile fileObject = null;
	public String fileId = null;
}
