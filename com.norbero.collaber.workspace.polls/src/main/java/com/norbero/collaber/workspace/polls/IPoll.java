package com.norbero.collaber.workspace.polls;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ICreatedObject;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IReadable;
import com.norbero.collaber.ext.ITagableObject;

import java.util.Date;
import java.util.Hashtable;

/**
 * A poll's open or closed state is kept as a boolean, with STATUS_POLL_OPEN as true and
 * STATUS_POLL_CLOSED as false, so getStatus and setStatus should be compared against these
 * constants rather than literal values. Vote changes and content edits are told apart by the
 * PROPERTY_VOTE and PROPERTY_CONTENT names. getAllVotes maps each contact to a single vote string,
 * so a contact holds at most one entry in that table and a second vote from the same contact
 * replaces the first.
 */
public interface IPoll extends IReadable, ICreatedObject, IHideableObject,
		ITagableObject {

	/**
	 * Alert raised when the poll is modified
	 */
	public static String ALERT_EVENT_MODIFIED = "com.norbero.collaber.workSpace.poolTool.poll.eventModified";

	/**
	 * This value indicates the status of the poll is open.
	 */
	public static boolean STATUS_POLL_OPEN = true;

	/**
	 * This value indicates the status of the poll is closed.
	 */
	public static boolean STATUS_POLL_CLOSED = false;

	/**
	 * Property name for a vote change
	 */
	public static String PROPERTY_VOTE = "vote";

	/**
	 * Property name for a change of the poll content
	 */
	public static String PROPERTY_CONTENT = "content";

	/**
	 * @return returns the Question of poll
	 */
	public String getQuestion();

	/**
	 * @return returns the array of choices to vote
	 */
	public String[] getChoices();

	/**
	 * @return returns true if it is multiple choice
	 */
	public boolean isMultipleChoice();

	/**
	 * @return returns true if it have to close manually
	 */
	public boolean haveToCloseManually();

	/**
	 * @return returns true when the user want to see the results Immediately
	 */
	public boolean isShowResultsImmediately();

	/**
	 * @return returns true, it send results to all
	 */
	public boolean doSendResultsToAll();

	/**
	 * @return returns true, show the voter identity
	 */
	public boolean doShowVoterIdentity();

	/**
	 * @return all votes
	 */
	public Hashtable<IContact, String> getAllVotes();

	/**
	 * Adds the vote
	 * 
	 * @param vote
	 *            the vote
	 */
	public void addVote(String vote);

	/**
	 * Updates the votes
	 * 
	 * @param vote
	 *            the vote
	 */
	public void updateVote(String vote);

	/**
	 * Gets the closing date
	 * 
	 * @return the closing date
	 */
	public Date getClosingDate();

	/**
	 * Gets the status
	 * 
	 * @return the status
	 */
	public boolean getStatus();

	/**
	 * Sets the status
	 * 
	 * @param status
	 *            the status
	 */
	public void setStatus(boolean status);

	/**
	 * Returns the tool this poll belongs to
	 * 
	 * @return IPollsTool
	 */
	public IPollsTool getTool();

	/**
	 * Gets the ID of the poll
	 * 
	 * @return ID
	 */
	public String getID();

	/**
	 * @return total number of votes received
	 */
	public int getTotalVotesPolled();

	/**
	 * Edits the question, choices and settings of the poll
	 */
	public void edit(String question, String[] choices,
			boolean multipleChoice, boolean haveToCloseManually,
			boolean showResultsImmediately, boolean sendResultsToAll,
			boolean showVoterIdentity, Date closingDate);

}
