package com.norbero.collaber.core;

import java.io.File;
import java.io.InputStream;

/**
 * Stores document content and hands out IAttachment handles for it. Several attachments may
 * reference the same stored document, so deleting an attachment does not remove the document.
 */
public interface IDocumentStore {

	/**
	 * Creates new empty document
	 * 
	 * @return attachment assigned to the new document
	 */
	public IAttachment createDocument();

	/**
	 * Stores the file into attachment. The file is copied into internal
	 * attachments storage. 
	 * 
	 * @param file
	 *            which should be stored
	 * @return instance of IAttachment, which will reference the document
	 */
	IAttachment createDocument(File file);

	/**
	 * Stores the file into attachment. The file is copied into internal
	 * repository. The size is set to 0.
	 * 
	 * @param stream
	 *            which should be stored
	 * @param mimeType
	 *            MIME type for the document
	 * @return instance of IAttachment, which will reference the document
	 */
	IAttachment createDocument(InputStream stream, String mimeType);

	/**
	 * Stores the file into attachment. The file is copied into internal
	 * repository. 
	 * 
	 * @param name
	 *            name of the document
	 * @param stream
	 *            which should be stored
	 * @param mimeType
	 *            MIME type for the document
	 * @param size
	 *            size of the file. If size is 0 it will be calculated at run
	 *            time.
	 * @return instance of IAttachment, which will reference the document
	 */
	IAttachment createDocument(String name, InputStream stream, String mimeType, int size);

	/**
	 * Copies the document into destination file. Implementations will try to
	 * detect if there is similar file. If same file is already there, it will
	 * create hard-link instead of copying.
	 * 
	 * @param attachment
	 *            attachment holding the data
	 * @param destination
	 *            file holding the data
	 */
	public boolean saveDocument(IAttachment attachment, File destination);

	/**
	 * Appends the provided data into existing file.
	 * 
	 * @param attachment
	 *            attachment with the file which should be appended
	 * @param data
	 *            data for appending
	 */
	void appendDocument(IAttachment attachment, byte[] data);

	/**
	 * Gets the attachment for the provided id from internal data store. The
	 * retrived attachment is be a kind of view and will be used only as
	 * physical link to the data. 
	 * 
	 * @param ID
	 *            unique identifier of attachment
	 * @return attachment requested or <code>null</code>, if there is no such
	 *         attachment
	 */
	IAttachment getAttachment(String ID);

	/**
	 * Deletes attachment but does not delete document from internal storage.
	 * After the document has been deleted, the attachment must not be used.
	 * 
	 * @param attachment
	 *            attachment to be deleted
	 */
	void deleteAttachment(IAttachment attachment);

	/**
	 * Sets the specified file as new content of the attachment.
	 * 
	 * @param attachment
	 *            Attachment which the specified file to sets as the content.
	 * @param file
	 *            The file to add as a content.
	 * @return <code>true</code> if it is set as Attachment otherelse it returns
	 *         the 'false'
	 */
	public boolean setContent(IAttachment attachment, File file);
}
