package com.norbero.collaber.ext;

import com.norbero.collaber.core.ITagListener;

/**
 * Tag gives the special identity to any object and return it if required.
 * 
 */
public interface ITagableObject {

	/**
	 * Property name for tag changes.
	 */
	String PROPERTY_TAGS = "tags";

	String PERMISSION_TAG = "PERMISSION_TAG";

	/**
	 * This method will be called to set a tag for any object. <br>
	 * Since the implementation of any object tag will be dependent on the
	 * object that has created a tag it is object implementer's responsibility
	 * to do the needful.
	 * 
	 * @param tag
	 *            that is need to be set. Also, tag will be MultiTag and one tag
	 *            shouldn't conflict with the other tag
	 */
	public abstract void setTags(String[] tag);

	/**
	 * This method will be called to retrieve a tag
	 * 
	 * @return tag of this object
	 */
	public abstract String[] getTags();

	/**
	 * This method will add when tag is modified
	 * 
	 * @param tagListener
	 */
	void addTagListener(ITagListener tagListener);

	/**
	 * This method will be removed when we are closing or disposing the
	 * dependent objects
	 * 
	 * @param taglistener
	 */
	void removeTagListener(ITagListener taglistener);

}
