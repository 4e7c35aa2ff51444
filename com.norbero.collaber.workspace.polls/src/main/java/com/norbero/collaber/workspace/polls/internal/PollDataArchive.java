/*
 * Records a poll's ID, question, choice texts and voting settings as public fields of space-object
 * metadata. The superclass constructor receives the poll first, then each value is read once from
 * it.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.ext.AbstractSpaceObjectMetadata;

import java.util.Date;

public class PollDataArchive extends AbstractSpaceObjectMetadata {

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
	 * Unlike PollData, this keeps the question text but takes no type code and no last-modifier
	 * details.
	 */
	public PollDataArchive(CollaberPoll originalObject) {
		super(originalObject);
		id = originalObject.getID();
		pollQuestion = originalObject.getQuestion();
		choices = originalObject.getChoices();
		multipleChoice = originalObject.isMultipleChoice();
		showResultsImmediately = originalObject.isShowResultsImmediately();
		showVoterID = originalObject.doShowVoterIdentity();
		closePollManually = originalObject.haveToCloseManually();
		closePollDate = originalObject.getClosingDate();
		sendResultsToAll = originalObject.doSendResultsToAll();
	}

}
