package com.norbero.collaber.workspace.picture;

import com.norbero.collaber.core.IContact;

/**
 * Listener notified about changes to the Pictures of a PictureTool and to the
 * PictureTool itself.
 * 
 */
public interface IPictureToolListener {

	/**
	 * 
	 * @param pictureObject
	 * @param contact
	 */
	public abstract void pictureDeleted(IPicture pictureObject,
			IContact contact);

	/**
	 * 
	 * @param pictureObject
	 * @param contact
	 */
	public abstract void pictureAdded(IPicture pictureObject, IContact contact);

	/**
	 * 
	 * @param p
	 * @param property
	 * @param contact
	 */
	public abstract void pictureModified(IPicture p, String property,
			IContact contact);

	/**
	 * 
	 * @param pictureTool
	 * @param property
	 */
	public abstract void toolModified(IPictureTool pictureTool, String property);
}
