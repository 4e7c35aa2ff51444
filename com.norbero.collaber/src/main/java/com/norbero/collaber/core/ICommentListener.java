package com.norbero.collaber.core;

/**
 * Interface for listening Comments list changes
 */

public interface ICommentListener {
	/**
	 * Called when new element is added to comments list
	 * 
	 * @param element
	 *            new comment element
	 */
	void commentAdded(IComment element);

	/**
	 * Called when comments are cleared
	 * 
	 * @param Comment
	 */
	void commentsCleared(ICommentable Comment);
}
