/*
 * Captures a serializable snapshot of a CollaberPoll's settings and votes, so that it can travel
 * inside commands or tool metadata and be turned back into a poll. The constructor copies each
 * setting from the poll. It then rewrites the vote table so the keys are contact ID strings rather
 * than contact objects.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.Date;
import java.util.Hashtable;

public class PollInfo extends AbstractSpaceObjectMetadata {

	private static final long serialVersionUID = 1L;

	public String content;

	public String pollQuestion;

	public String[] choices;

	public String id;

	public boolean multipleChoice;

	public boolean showResultsImmediately;

	public boolean showVoterID;

	public boolean closePollManually;

	public Date closePollDate;

	public boolean sendResultsToAll;

	/**
	 * Keyed by voter contact ID; each value is the vote string the poll stores for that contact.
	 */
	public Hashtable<String, String> polledVotes = new Hashtable<String, String>();

	public PollInfo(CollaberPoll poll) {
		super(poll);
		this.id = poll.getID();
		this.pollQuestion = poll.getQuestion();
		this.choices = poll.getChoices();
		this.multipleChoice = poll.isMultipleChoice();
		this.showResultsImmediately = poll.isShowResultsImmediately();
		this.showVoterID = poll.doShowVoterIdentity();
		this.closePollManually = poll.haveToCloseManually();
		this.closePollDate = poll.getClosingDate();
		this.sendResultsToAll = poll.doSendResultsToAll();

		// Each IContact key is replaced by its ID; if two contacts share an ID, the later put
		// overwrites the earlier entry.
		Hashtable<IContact, String> votes = poll.getAllVotes();
		for (IContact each : votes.keySet()) {
			polledVotes.put(each.getID(), votes.get(each));
		}
	}

}
