package com.norbero.collaber.workspace.weblinks;

import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ITagableObject;

/**
 * One web link of a web links tool: a URL with a title.
 */
public interface IWebLink extends IHideableObject, IReadable, ICreatedObject,
		ITagableObject {

	/**
	 * The ID is the same at every member, because it is sent with the link and kept when the link
	 * is rebuilt.
	 */
	String getId();

	String getUrl();

	String getTitle();
}
