package com.norbero.collaber.core;

import com.norbero.collaber.internal.core.Attachment;

import java.io.InputStream;
import java.io.Serializable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An attachment instance can be attached to any {@link ICommentable} to store
 * files and documents to it.
 * <p>
 * {@link IAttachment}s are stored in the database of this collaber system.
 * </p>
 */

public interface IAttachment extends Serializable, IAdaptable {

	/**
	 * Fully qualified name of the concrete Attachment class. Any code that refers to attachments
	 * by class name depends on this value, so renaming or moving that class changes it.
	 */
	String CLASS_NAME = Attachment.class.getName();

	/**
	 * Returns unique identifier for this attachment
	 * 
	 * @return unique identifier
	 */
	String getID();

	/**
	 * Returns size of attached document
	 * 
	 * @return size of the file in bytes
	 */
	int getFileSize();

	/**
	 * Returns name of file, which was uploaded
	 * 
	 * @return file name
	 */
	String getFileName();

	/**
	 * Returns stream with document content
	 * 
	 * @return stream with document
	 */
	InputStream getStream();

	/**
	 * Increments the use counter of the attachment
	 */
	void incrementUseCount();

	/**
	 * Decrement the use counter of the attachment
	 */
	void decrementUseCount();

}
