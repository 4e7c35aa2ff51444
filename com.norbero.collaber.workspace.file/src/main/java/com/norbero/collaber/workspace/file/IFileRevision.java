/*
 * Read-only view of one earlier content state of a file, with its size, date, modifier, version
 * number, attachment and note.
 */
package com.norbero.collaber.workspace.file;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;

import java.util.Date;

public interface IFileRevision {

	long getSize();

	Date getModifiedDate();

	IContact getModifier();

	int getVersionNumber();

	IAttachment getAttachment();

	String getNote();

}
