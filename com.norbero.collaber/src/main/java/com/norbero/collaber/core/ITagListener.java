package com.norbero.collaber.core;

import com.norbero.collaber.ext.ITagableObject;

/**
 * Listens for tag changes that occur on a space object that has tags.
 * 
 */
public interface ITagListener {

	/**
	 * This method is invoked by a ITagableObject when its tags have changed.
	 * 
	 * @param object
	 */
	void tagsModified(ITagableObject object);

}
