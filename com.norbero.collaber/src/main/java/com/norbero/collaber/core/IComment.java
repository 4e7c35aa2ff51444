package com.norbero.collaber.core;

import java.util.Date;

/**
 * This interface represents one elemnt in the list of comments {@link ICommentable}
 */

public interface IComment {

	/**
	 * Returns contact who added this comment
	 * 
	 * @return commentator
	 */
	IContact getContact();

	/**
	 * Returns comment data
	 * 
	 * @return
	 */
	String getComment();

	/**
	 * Returns date when comment was added
	 * 
	 * @return
	 */
	Date getDate();

	/**
	 * Returns filed ID in DB
	 * 
	 * @return ID in DB
	 */
	int getID();
}
