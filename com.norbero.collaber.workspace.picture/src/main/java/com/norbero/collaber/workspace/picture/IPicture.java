package com.norbero.collaber.workspace.picture;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IModifiableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ITagableObject;

import java.io.File;
import java.io.InputStream;

/**
 * 
 * The object of this interface represents a Picture that resides in a
 * PictureTool(PictureTool has many Pictures).
 * 
 * There is no public constructor in the interface. Picture object should
 * be created only by PictureTool Object.
 * 
 */
public interface IPicture extends ITagableObject, IReadable, ICreatedObject,
		IModifiableObject, IHideableObject {

	/**
	 * Alert id fired by CollaberPicture whenever a name, description or content change from
	 * another member is applied. The id string is matched exactly, so it must stay unchanged,
	 * including its mixed case.
	 */
	public static final String ALERT_PICTURE_MODIFIED = "com.norbero.collaber.workSpace.pictureTool.picture.pictureModified";

	/**
	 * Property names passed to IPictureToolListener.pictureModified. "content" means the attached
	 * file was replaced, and "info" means the name or description changed.
	 */
	public static final String PROPERTY_CONTENT = "content";
	public static final String PROPERTY_INFO = "info";

	/**
	 * Returns the ID for this Picture.
	 * 
	 * @return the ID for this Picture
	 */
	public abstract String getID();

	/**
	 * This function saves a Picture to the given file.
	 * 
	 * @param path
	 *            The destination of the streamed Picture.
	 * @throws InsufficientPermissionException
	 */
	public abstract void exportToFile(File path)
			throws InsufficientPermissionException;

	/**
	 * This method creates a InputStream object to access the Picture data.
	 * 
	 * @return An InputStream object used to read the data.
	 * @throws InsufficientPermissionException
	 */
	public abstract InputStream getData()
			throws InsufficientPermissionException;

	/**
	 * This method changes the archived name of the Picture. This does not
	 * change the name of the file currently attached to this object in any way.
	 * 
	 * @param name
	 *            the new file archive name for a Picture.
	 * @throws InsufficientPermissionException
	 */
	public abstract void setName(String name)
			throws InsufficientPermissionException;

	/**
	 * This method returns the Description of a Picture.
	 * 
	 * @return The Description of a Picture.
	 */
	public abstract String getDescription();

	/**
	 * This method changes the Description of the Picture. This does not change
	 * the name of the file currently attached to this object in any way.
	 * 
	 * @param desc
	 *            the new file Description for a Picture.
	 * @throws InsufficientPermissionException
	 */
	public abstract void setDescription(String desc)
			throws InsufficientPermissionException;

	/**
	 * Returns the PictureTool this Picture belongs to.
	 * 
	 * @return the owning PictureTool
	 */
	public abstract IPictureTool getTool();

	/**
	 * This method returns the archived name of the Picture. Which is
	 * usually the name of the file attached to this picture
	 * 
	 * @return the name of the content file.
	 */
	public abstract String getName();

	/**
	 * This method returns the size of the currently attached File.
	 * 
	 * 
	 * @return size of a Picture
	 */
	public abstract int getSize();

	/**
	 * Returns the attachment that holds the picture bytes in the space document store. The same
	 * object is behind getData and exportToFile.
	 */
	public abstract IAttachment getPictureAttachment();

	/**
	 * This method changes the content file of the Picture. This does not change
	 * the name of the file currently attached to this object in any way.
	 * 
	 * @param f
	 *            the new content file for a Picture.
	 * @throws InsufficientPermissionException
	 */
	public abstract void setContent(File f)
			throws InsufficientPermissionException;
}
