package com.norbero.collaber.workspace.picture;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

import java.io.File;
import java.io.InputStream;

/**
 * The object of this interface represents a PictureTool in the Collaber
 * Application. A PictureTool has many Picture Objects.
 * 
 */
public interface IPictureTool extends ITool, ITagableObject {

	/**
	 * Template name under which this tool type is registered.
	 */
	public static final String TEMPLATE = "PictureTool";

	/**
	 * Alert ids for adding and removing pictures. Like the picture alert, they are compared as
	 * exact strings.
	 */
	public static final String ALERT_NEWPICTURE = "com.norbero.collaber.workSpace.pictureTool.newPicture";

	public static final String ALERT_PICTUREREMOVED = "com.norbero.collaber.workSpace.pictureTool.pictureRemoved";

	/**
	 * Permission keys looked up through getPermission. The EDIT pair is checked in
	 * CollaberPicture: EDIT_ANY allows any member to edit, while EDIT_OWN applies only to the
	 * picture's owner.
	 */
	public static final String PERMISSION_ADD_PICTURE = "PERMISSION_ADD_PICTURE";

	public static final String PERMISSION_DELETE_OWN_PICTURE = "PERMISSION_DELETE_OWN_PICTURE";

	public static final String PERMISSION_DELETE_ANY_PICTURE = "PERMISSION_DELETE_ANY_PICTURE";

	public static final String PERMISSION_EDIT_OWN_PICTURE = "PERMISSION_EDIT_OWN_PICTURE";

	public static final String PERMISSION_EDIT_ANY_PICTURE = "PERMISSION_EDIT_ANY_PICTURE";

	public static final String PROPERTY_PICTURES = "pictures";

	/**
	 * This method creates a new Picture in the current PictureTool with the
	 * specified name.
	 * 
	 * @param name
	 *            Name of the Picture.
	 * @return Newly Created Picture Object.
	 * @throws InsufficientPermissionException
	 */
	public abstract IPicture addPicture(String name)
			throws InsufficientPermissionException;

	/**
	 * Creates a picture whose content is the given file.
	 */
	public abstract IPicture addPicture(File f)
			throws InsufficientPermissionException;

	/**
	 * This method creates a new Picture in the current PictureTool with the
	 * specified name and content.
	 * 
	 * @param inputStream
	 *            InputStream to read Picture data.
	 * @param name
	 *            Name of the Picture.
	 * @return Newly Created Picture Object.
	 * @throws InsufficientPermissionException
	 */
	public abstract IPicture addPicture(InputStream inputStream, String name)
			throws InsufficientPermissionException;

	/**
	 * This method returns all the Pictures in this PictureTool.
	 * 
	 * @return IPicture[]
	 */
	public abstract IPicture[] getPictures();

	/**
	 * Registers a listener for picture add, delete and modify events and for tool changes.
	 */
	public abstract void addPictureListener(IPictureToolListener l);

	public abstract void removePictureListener(IPictureToolListener l);

	/**
	 * This method deletes the specified Picture.
	 * 
	 * @param pictureArchive
	 *            Picture which has to be deleted.
	 * @throws InsufficientPermissionException
	 */
	public abstract void deletePicture(IPicture pictureArchive)
			throws InsufficientPermissionException;

	/**
	 * Returns the number of pictures in this tool.
	 */
	public int getPictureCount();

	/**
	 * Creates a new picture in this tool from an existing one.
	 */
	IPicture copyPicture(IPicture copyThis);

	/**
	 * Looks up a picture by the id returned from IPicture.getID.
	 */
	IPicture getPicture(String id);
}
