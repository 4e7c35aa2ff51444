/*
 * Wraps an IPollsTool for scripts: the constructor registers createPoll, deletePoll and getPoll as
 * functions and pollsCount as a property, and each call is passed on to the wrapped tool.
 * createPoll turns comma-separated choice text and a date string into the tool's own types. The
 * other members read the tool's current poll list on every call.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import java.util.Date;

public class PollsToolElement extends ToolElement {

	private IPollsTool pollsTool;
	private static final long serialVersionUID = 1L;

	public PollsToolElement(IPollsTool tool) {
		super(tool);
		this.pollsTool = tool;
		String[] functions = new String[] { "createPoll", "deletePoll",
				"getPoll" };
		defineFunctionProperties(functions, PollsToolElement.class, 5);
		defineProperty("pollsCount", PollsToolElement.class, 5);
	}

	public String getClassName() {
		return "PollsTool";
	}

	public Object createPoll(String pollQuestion, String choices,
			boolean multipleChoices, boolean showResultsImmediately,
			boolean sendResultsToAll, boolean showVoterIdentity,
			boolean closePollManually, String pollClosingDate) {
		// String.split drops trailing empty strings and keeps spaces, so "Yes, No," gives the two
		// choices "Yes" and " No".
		String[] pollChoices = choices.split(",");
		Date closingDate = Util.stringToDate(pollClosingDate);
		return pollsTool.createPoll(pollQuestion, pollChoices,
				multipleChoices, showResultsImmediately, sendResultsToAll,
				showVoterIdentity, closePollManually, closingDate);
	}

	/**
	 * A CollaberPollsElement is unwrapped to its IPoll first; any other argument, null included,
	 * is ignored without error.
	 */
	public void deletePoll(Object poll) {
		if (poll instanceof CollaberPollsElement) {
			IPoll p = ((CollaberPollsElement) poll).getPoll();
			pollsTool.deletePoll(p);
		} else if (poll instanceof IPoll) {
			pollsTool.deletePoll((IPoll) poll);
		}
	}

	public int getPollsCount() {
		return pollsTool.getPolls().length;
	}

	/**
	 * The index is zero-based over the current poll list; values outside 0 to pollsCount - 1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getPoll(int index) {
		return pollsTool.getPolls()[index];
	}

}
