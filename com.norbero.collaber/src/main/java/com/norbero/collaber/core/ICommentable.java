package com.norbero.collaber.core;

/**
 * This is an interface representing the collabration instance, which allows to
 * add comments to any entity. This interface has no intention and responsible
 * for storing, presentation and management of comments. It just provides access
 * to comments list of the object
 * <p>
 * A permissions is supported.
 * </p>
 */

public interface ICommentable extends IRestrictedObject {

	/**
	 * Used to Add a comment message.
	 */
	String PERMISSION_ADD_COMMENTS = "PERMISSION_ADD_COMMENTS";
	
	/**
	 * Used to Clear comment message.
	 */
	String PERMISSION_CLEAR_COMMENTS = "PERMISSION_CLEAR_COMMENTS";
	
	/**
	 * Adds comment to object
	 * 
	 * @param contact
	 *            commentator
	 * @param comment
	 *            comment itself
	 * @return an instance of comment
	 */
	IComment addComment(IContact contact, String comment);

	/**
	 * Returns all comments associated with object
	 * 
	 * @return all comments
	 */
	IComment[] getComments();

	/**
	 * Returns number of comments for the object
	 * 
	 * @return number of comments for the object
	 */
	int getCommentsCount();

	/**
	 * Registers comment listener
	 * 
	 * @param listener
	 *            listener instance
	 */
	void addCommentListener(ICommentListener listener);

	/**
	 * Unregisters comment listener
	 * 
	 * @param listener
	 *            listener instance
	 */
	void removeCommentListener(ICommentListener listener);

	/**
	 * Clears messages history
	 */
	void clearComments();

	/**
	 * Returns the member standing for the current identity. Comment permissions are checked
	 * against this member.
	 */
	IMember getIdentityMember();
}
