/*
 * Wraps one poll as a Rhino JavaScript object of class CollaberPoll, so scripts can read its
 * fields and call into it. The constructor registers three methods as script functions and a set
 * of named properties. Rhino resolves each property to this class's get and set methods by name,
 * and each of those forwards to the wrapped poll, so script reads and writes act on that poll.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.scripting.core.utils.Util;
import com.norbero.collaber.workspace.polls.IPoll;

import java.util.Date;

import org.mozilla.javascript.ScriptableObject;

public class CollaberPollsElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IPoll _poll;

	public CollaberPollsElement(IPoll poll) {
		this._poll = poll;
		String[] functions = { "editPoll", "addVote", "updateVote" };
		// PERMANENT stops scripts from deleting these functions from the object.
		defineFunctionProperties(functions, CollaberPollsElement.class,
				PERMANENT);
		// For each defineProperty call, Rhino looks for methods named get or set plus the property
		// name with its first letter upper-cased; for example, question maps to getQuestion.
		// READONLY means a script assignment has no effect.
		defineProperty("question", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("choices", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("isMultipleChoice", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// This name already starts with an upper-case letter, so it resolves to
		// getHaveToCloseManually unchanged.
		defineProperty("HaveToCloseManually", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("createdDate", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("creator", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("doShowResultsImmediately", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("doSendResultsToAll", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("doShowVoterIdentity", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("closingDate", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// Status is the only property left writable. A script assignment such as poll.status =
		// false therefore reaches setStatus and changes the poll's open state.
		defineProperty("status", CollaberPollsElement.class, PERMANENT);
		defineProperty("id", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("totalVotesPolled", CollaberPollsElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	@Override
	public String getClassName() {
		// Scripts see this as the class name of these objects.
		return "CollaberPoll";
	}

	public IPoll getPoll() {
		return _poll;
	}

	public String getQuestion() {
		return _poll.getQuestion();
	}

	public String[] getChoices() {
		return _poll.getChoices();
	}

	public boolean getIsMultipleChoice() {
		return _poll.isMultipleChoice();
	}

	public boolean getHaveToCloseManually() {
		return _poll.haveToCloseManually();
	}

	public Object getCreator() {
		return _poll.getCreator();
	}

	public Object getCreatedDate() {
		return _poll.getCreatedDate();
	}

	public boolean getDoShowResultsImmediately() {
		return _poll.isShowResultsImmediately();
	}

	public boolean getDoSendResultsToAll() {
		return _poll.doSendResultsToAll();
	}

	public boolean getDoShowVoterIdentity() {
		return _poll.doShowVoterIdentity();
	}

	public void addVote(String votes) {
		_poll.addVote(votes);
	}

	public void updateVote(String votes) {
		_poll.updateVote(votes);
	}

	public Object getClosingDate() {
		return _poll.getClosingDate();
	}

	public boolean getStatus() {
		return _poll.getStatus();
	}

	public void setStatus(boolean open) {
		_poll.setStatus(open);
	}

	public String getId() {
		return _poll.getID();
	}

	public int getTotalVotesPolled() {
		return _poll.getTotalVotesPolled();
	}

	public void editPoll(String pollQuestion, String choices,
			boolean multipleChoices, boolean showResultsImmediately,
			boolean sendMessageToAll, boolean showVoterIdentity,
			boolean closePollManually, String pollClosingDate) {
		// Choices arrive as one comma-separated string, so "Yes,No,Maybe" becomes three choices.
		// Spaces are kept: "Yes, No" gives "Yes" and " No". split drops trailing empty pieces.
		String[] pollChoices = choices.split(",");
		// Util.stringToDate parses the closing-date text before the edit, so the poll receives a
		// Date.
		Date closingDate = Util.stringToDate(pollClosingDate);
		_poll.edit(pollQuestion, pollChoices, multipleChoices,
				showResultsImmediately, sendMessageToAll, showVoterIdentity,
				closePollManually, closingDate);

	}

}
