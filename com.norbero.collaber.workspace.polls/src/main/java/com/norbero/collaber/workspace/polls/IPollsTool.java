package com.norbero.collaber.workspace.polls;

import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.workspace.ITool;

import java.util.Date;

/**
 * Permission constants use their own names as string values, so renaming one changes the key it is
 * checked under. The own and any variants of delete and edit are separate permissions.
 * PROPERTY_CONTENT has the same value as the constant of that name in IPoll, so a listener
 * receiving only the string cannot tell a tool change from a poll change. createPoll takes the
 * same settings in the same order as IPoll.edit, except that its last argument is named expiryTime
 * where edit calls it closingDate. getPoll looks a poll up by the identifier returned from
 * IPoll.getID.
 */
public interface IPollsTool extends ITool, ITagableObject {

	/**
	 * Template name of the polls tool.
	 */
	public static String TEMPLATE = "PollsTool";

	/**
	 * Permission to add a new poll
	 */
	public static String PERMISSION_ADD_POLL = "PERMISSION_ADD_POLL";

	/**
	 * Permission to delete own poll
	 */
	public static String PERMISSION_DELETE_OWN_POLL = "PERMISSION_DELETE_OWN_POLL";

	/**
	 * Permission to delete any poll
	 */
	public static String PERMISSION_DELETE_ANY_POLL = "PERMISSION_DELETE_ANY_POLL";

	/**
	 * Permission to edit own poll
	 */
	public static String PERMISSION_EDIT_OWN_POLL = "PERMISSION_EDIT_OWN_POLL";

	/**
	 * Permission to edit any poll
	 */
	public static String PERMISSION_EDIT_ANY_POLL = "PERMISSION_EDIT_ANY_POLL";

	/**
	 * Permission to add the vote
	 */
	public static String PERMISSION_ADD_VOTE = "PERMISSION_ADD_VOTE";

	/**
	 * Alert raised when a poll is added to the tool
	 */
	public static String ALERT_POLLTOOLPOLLADDED = "com.norbero.collaber.workSpace.pollTool.newPollAdded";

	/**
	 * Alert raised when a poll is removed from the tool
	 */
	public static String ALERT_POLLTOOLPOLLREMOVED = "com.norbero.collaber.workSpace.pollTool.pollRemoved";

	/**
	 * Property name for the polls
	 */
	public static String PROPERTY_POLLS = "polls";

	/**
	 * Property name for the content
	 */
	public static String PROPERTY_CONTENT = "content";

	/**
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addPollToolListener(IPollsToolListener listener);

	/**
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removePollToolListener(
			IPollsToolListener listener);

	/**
	 * This Method is used for Adding a poll
	 * 
	 * @param question
	 *            For Poll
	 * @param choices
	 *            for Answer
	 * @param multipleChoice
	 *            details
	 * @param haveToCloseManually
	 * @param showResultsImmediately
	 * @param sendResultsToAll
	 * @param showVoterIdentity
	 * @param expiryTime
	 */
	public IPoll createPoll(String question, String[] choices,
			boolean multipleChoice, boolean haveToCloseManually,
			boolean showResultsImmediately, boolean sendResultsToAll,
			boolean showVoterIdentity, Date expiryTime);

	/**
	 * Deletes poll
	 * 
	 * @param poll
	 */
	public void deletePoll(IPoll poll);

	/**
	 * @return List of Polls
	 */
	public IPoll[] getPolls();

	/**
	 * Copies the given poll
	 * 
	 * @return the copied poll
	 */
	public IPoll copyPoll(IPoll poll);

	/**
	 * @param id
	 * @return poll with given id
	 */
	public IPoll getPoll(String id);
}
