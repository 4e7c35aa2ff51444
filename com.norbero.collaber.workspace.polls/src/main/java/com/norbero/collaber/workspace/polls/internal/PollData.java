/*
 * Captures a poll's ID, choices and voting settings, plus a caller-given type code, in a
 * serializable object, reading every value once in the constructor.
 */
package com.norbero.collaber.workspace.polls.internal;

import java.io.Serializable;
import java.util.Date;

public class PollData implements Serializable {
	private static final long serialVersionUID = 1L;

	private short type;


	private String pollId;

	public Serializable next;

	public boolean multipleChoice;
	public boolean closePollManually;
	public Date closePollDate;
	public boolean sendResultsToAll;
	public boolean showResultsImmediately;
	public boolean showVoterID;
	public String lastModifier;
	public Date lastModifiedDate;

	public PollData(CollaberPoll collaberPoll, short type) {
		this.type = type;
		pollId = collaberPoll.getID();
		next = collaberPoll.getChoices();
		multipleChoice = collaberPoll.isMultipleChoice();
		closePollManually = collaberPoll.haveToCloseManually();
		closePollDate = collaberPoll.getClosingDate();
		sendResultsToAll = collaberPoll.doSendResultsToAll();
		showResultsImmediately = collaberPoll.isShowResultsImmediately();
		showVoterID = collaberPoll.doShowVoterIdentity();
		// Only the modifier's ID is kept, so a poll with no last modifier makes this constructor
		// throw a NullPointerException.
		lastModifier = collaberPoll.getLastModifier().getID();
		lastModifiedDate = collaberPoll.getLastModifiedDate();
	}

	public String getPollId() {
		return pollId;
	}

	/**
	 * The stored short code widens to int on return without changing its value.
	 */
	public int getType() {
		return type;
	}

	public Serializable getNext() {
		return next;
	}
}
