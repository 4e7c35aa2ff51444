/*
 * A poll shared within a space. It holds a question, an ordered list of choices, option flags, an
 * open or closed status and one vote entry per contact. Local actions (addVote, updateVote,
 * setStatus, edit) check permissions and update the fields. Inside a storage transaction they then
 * save a Command, send it through the tool and write the changed fields to obj. Commands from
 * other members enter through processCommand and replay the same changes in the process methods.
 * save and load map every field onto the structure declared in create. Closing the poll locally
 * sends an HTML results message.
 */
package com.norbero.collaber.workspace.polls.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.polls.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class CollaberPoll extends ExtendableSpaceObject implements IPoll,
		IAlertProvider {

	/**
	 * These keys name the stored fields in create, save, load and the direct obj writes, so
	 * renaming one changes the stored layout and the key that existing data is read back from.
	 */
	private static final String POLL_ID = "pollId"; //$NON-NLS-1$
	private static final String POLL_QUESTION = "pollQuestion"; //$NON-NLS-1$
	private static final String POLL_CHOICES = "choices"; //$NON-NLS-1$
	private static final String MULTIPLE_CHOICE = "multipleChoice"; //$NON-NLS-1$
	private static final String POLL_VOTES = "pollVotes"; //$NON-NLS-1$
	private static final String SHOW_RESULTS_IMMEDIATELY = "showResultsImmediately"; //$NON-NLS-1$
	private static final String SHOW_VOTER_ID = "showVoterID"; //$NON-NLS-1$
	private static final String CLOSE_POLL_MANUALLY = "closePollManually"; //$NON-NLS-1$
	private static final String CLOSE_POLL_DATE = "closePollDate"; //$NON-NLS-1$
	private static final String SEND_RESULTS_TO_ALL = "sendResultsToAll"; //$NON-NLS-1$
	private static final String POLL_STATUS = "pollStatus"; //$NON-NLS-1$
	/**
	 * New polls get a fresh id from SecureUtils; polls rebuilt from a PollInfo or from storage
	 * keep the id they carry, and getID returns it.
	 */
	private String pollId;
	private String pollQuestion;
	/**
	 * Order matters: votes name choices by their 1-based position, as sendResults asks
	 * getRespondents for String.valueOf(i + 1).
	 */
	private ArrayList<String> choices = new ArrayList<String>();
	private boolean multipleChoice = false;
	private boolean showResultsImmediately = false;
	private boolean showVoterID = false;
	private boolean closePollManually = false;
	private Date closePollDate;
	private boolean sendResultsToAll = false;
	private PollsTool tool;
	/**
	 * true means open; setStatus(false) closes the poll and triggers the results message.
	 */
	private boolean pollStatus = true;
	/**
	 * One entry per voting contact, holding a choice id, or comma-separated ids for multiple
	 * choice; Hashtable refuses null keys and values, so a null choice throws in put.
	 */
	private Hashtable<IContact, String> votes = new Hashtable<IContact, String>();

	/**
	 * Command codes exchanged between members and dispatched in processCommand; senders and
	 * receivers must agree on these numbers.
	 */
	private static final short POLL_STATUS_CHANGED = 201;
	private static final short ADD_VOTE = 202;
	private static final short UPDATE_VOTE = 203;
	private Logger LOG = Logger.getLogger(CollaberPoll.class);

	private static final int EDIT_POLL = 204;

	/**
	 * Builds a poll from archived data under a newly generated id; votes start empty and the
	 * status starts open.
	 */
	public CollaberPoll(PollsTool pollsTool, PollDataArchive data) {
		super(pollsTool.getSpace(), data);
		this.tool = pollsTool;
		this.pollId = SecureUtils.createID();
		this.pollQuestion = data.pollQuestion;
		for (String str : data.choices) {
			choices.add(str);
		}
		this.closePollManually = data.closePollManually;
		this.closePollDate = data.closePollDate;
		this.multipleChoice = data.multipleChoice;
		this.showVoterID = data.showVoterID;
		this.sendResultsToAll = data.sendResultsToAll;
		this.showResultsImmediately = data.showResultsImmediately;
	}

	/**
	 * Rebuilds a received poll, keeping its id and resolving each voter id through the identity;
	 * votes from contacts the identity does not know are dropped.
	 */
	public CollaberPoll(PollInfo pollData, PollsTool pollsTool) {
		super(pollsTool.getSpace(), pollData);
		this.tool = pollsTool;
		this.pollQuestion = pollData.pollQuestion;
		for (String str : pollData.choices) {
			choices.add(str);
		}
		this.closePollManually = pollData.closePollManually;
		this.closePollDate = pollData.closePollDate;
		this.multipleChoice = pollData.multipleChoice;
		this.showVoterID = pollData.showVoterID;
		this.sendResultsToAll = pollData.sendResultsToAll;
		this.showResultsImmediately = pollData.showResultsImmediately;
		this.pollId = pollData.id;
		Hashtable<String, String> polledVotes = pollData.polledVotes;
		for (String contactID : polledVotes.keySet()) {
			IContact contact = tool.getSpace().getIdentity()
					.getContact(contactID);
			if (contact != null) {
				votes.put(contact, polledVotes.get(contactID));
			}
		}

	}

	/**
	 * Bare instance with default fields, filled later by load.
	 */
	public CollaberPoll(PollsTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	/**
	 * Creates a new poll under a fresh id, with no votes and an open status.
	 */
	public CollaberPoll(PollsTool pollsTool, String question,
			String[] pollChoices, boolean multipleChoices,
			boolean showResultsNow, boolean sendToAll, boolean showVoter,
			boolean closeManually, Date closingDate) {
		super(pollsTool.getSpace(), true);
		this.tool = pollsTool;
		this.pollId = SecureUtils.createID();
		this.pollQuestion = question;
		for (String str : pollChoices) {
			choices.add(str);
		}
		this.closePollManually = closeManually;
		this.closePollDate = closingDate;
		this.multipleChoice = multipleChoices;
		this.showVoterID = showVoter;
		this.sendResultsToAll = sendToAll;
		this.showResultsImmediately = showResultsNow;
	}

	@Override
	public void addVote(String choice) {
		// Without PERMISSION_ADD_VOTE the call does nothing: no local change, no command, no
		// notification.
		if (tool.getPermission("PERMISSION_ADD_VOTE").check(getIdentityMember())) { //$NON-NLS-1$
			votes.put(tool.getSpace().getIdentityMember().getContact(),
					choice);
			// The command is saved and sent before the vote string is written, and both happen
			// between startTransaction and commitTransaction.
			obj.startTransaction();

			Command cmd = new Command(getIdentityMember().getID(), ADD_VOTE,
					choice, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);

			// Records take the form id#choice^; contacts A voting "2" and B voting "1,3" give
			// "A#2^B#1,3^", in Hashtable key order.
			StringBuffer votes2 = new StringBuffer(""); //$NON-NLS-1$
			for (IContact conMem : votes.keySet().toArray(new IContact[0])) {
				votes2.append(conMem.getID());
				votes2.append("#"); //$NON-NLS-1$
				votes2.append(votes.get(conMem));
				votes2.append("^"); //$NON-NLS-1$
			}
			// The whole vote table is rewritten on every vote, not just the caller's entry.
			obj.setString(POLL_VOTES, votes2.toString());

			obj.commit();

			obj.commitTransaction();

			notifyModification("vote", //$NON-NLS-1$
					getTool().getSpace().getIdentityContact());
		}
	}

	/**
	 * Same steps as addVote but sends UPDATE_VOTE; processCommand handles both codes with
	 * processVoteData, so receivers treat them alike.
	 */
	public void updateVote(String choice) {
		if (tool.getPermission("PERMISSION_ADD_VOTE").check(getIdentityMember())) { //$NON-NLS-1$
			votes.remove(tool.getSpace().getIdentityMember().getContact());

			votes.put(tool.getSpace().getIdentityMember().getContact(),
					choice);
			obj.startTransaction();

			Command cmd = new Command(getIdentityMember().getID(), UPDATE_VOTE,
					choice, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);

			StringBuffer votes2 = new StringBuffer(""); //$NON-NLS-1$
			for (IContact conMem : votes.keySet().toArray(new IContact[0])) {
				votes2.append(conMem.getID());
				votes2.append("#"); //$NON-NLS-1$
				votes2.append(votes.get(conMem));
				votes2.append("^"); //$NON-NLS-1$
			}
			obj.setString(POLL_VOTES, votes2.toString());

			obj.commit();

			obj.commitTransaction();
			notifyModification("vote", //$NON-NLS-1$
					getTool().getSpace().getIdentityContact());
		}
	}

	private boolean checkModifyPermission() {
		return checkModifyPermission(tool.getSpace().getIdentityMember());
	}

	/**
	 * && binds tighter than ||, so access needs either PERMISSION_EDIT_ANY_POLL, or ownership
	 * together with PERMISSION_EDIT_OWN_POLL; an owner lacking the edit-own permission is refused.
	 */
	private boolean checkModifyPermission(IMember mem) {
		boolean hasAccess = false;
		if (tool.getPermission("PERMISSION_EDIT_ANY_POLL").check(mem) //$NON-NLS-1$
				|| isOwner(mem)
				&& tool.getPermission("PERMISSION_EDIT_OWN_POLL").check(mem)) { //$NON-NLS-1$
			hasAccess = true;
		}
		return hasAccess;
	}

	@Override
	public void create(IDataStructure structure) {
		super.create(structure);
		// Declares each stored field; the names must match those read and written in save and
		// load, where flags are kept as 1 or 0.
		structure.add(POLL_ID, (short) 4, null, 0, new int[] { 50 });
		structure.add(POLL_QUESTION, (short) 18, null, 1, new int[0]);
		structure.add(POLL_CHOICES, (short) 18, null, 0, new int[0]);
		structure.add(POLL_VOTES, (short) 18, null, 0, new int[0]);
		structure.add(MULTIPLE_CHOICE, (short) 10, null, 1, new int[0]);
		structure.add(SHOW_RESULTS_IMMEDIATELY, (short) 10, null, 1,
				new int[0]);
		structure.add(SHOW_VOTER_ID, (short) 10, null, 1, new int[0]);
		structure.add(CLOSE_POLL_MANUALLY, (short) 10, null, 1, new int[0]);
		structure.add(CLOSE_POLL_DATE, (short) 6, null, 0, new int[0]);
		structure.add(SEND_RESULTS_TO_ALL, (short) 10, null, 1, new int[0]);
		structure.add(POLL_STATUS, (short) 10, null, 1, new int[0]);
	}

	public boolean haveToCloseManually() {
		return closePollManually;
	}

	public boolean doSendResultsToAll() {
		return sendResultsToAll;
	}

	public boolean isShowResultsImmediately() {
		return showResultsImmediately;
	}

	public boolean doShowVoterIdentity() {
		return showVoterID;
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public Hashtable<IContact, String> getAllVotes() {
		return votes;
	}

	@Override
	public String getID() {
		return pollId;
	}

	public String[] getChoices() {
		// Returns a new array, so changing it leaves the poll's choices as they are.
		return choices.toArray(new String[0]);
	}

	public Date getClosingDate() {
		return closePollDate;
	}

	public PollInfo getPollInfo() {
		return new PollInfo(this);
	}

	@Override
	public String getQuestion() {
		return pollQuestion;
	}

	@Override
	public boolean getStatus() {
		return pollStatus;
	}

	@Override
	public String[] getSupportedAlerts() {
		// The same alert id that processPollStatusChanged fires when a remote status change
		// arrives.
		return new String[] { "com.norbero.collaber.workSpace.poolTool.poll.eventModified" }; //$NON-NLS-1$
	}

	public IPollsTool getTool() {
		return tool;
	}

	public boolean isMultipleChoice() {
		return multipleChoice;
	}

	@Override
	public void load(ISavedObject saved) {
		super.load(saved);
		pollId = saved.getString(POLL_ID);
		pollQuestion = saved.getString(POLL_QUESTION);
		String chs = saved.getString(POLL_CHOICES);
		if (chs != null) {
			// Reverses the encoding in save: "a%2Cb%25c," splits to "a%2Cb%25c" (String.split
			// drops the trailing empty piece), then "%2C" becomes "," and "%25" becomes "%",
			// giving "a,b%c".
			for (String ch : chs.split(",")) { //$NON-NLS-1$
				choices.add(ch.replace("%2C", ",").replace("%25", "%")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		String votes2 = saved.getString(POLL_VOTES);
		// An empty string means no votes were stored.
		if (!votes2.equals("")) { //$NON-NLS-1$
			StringTokenizer tokens = new StringTokenizer(votes2, "^"); //$NON-NLS-1$
			while (tokens.hasMoreTokens()) {
				// Each id#choice record must split into exactly two parts; other records are
				// skipped, as are ids the identity cannot resolve, and the choice text is trimmed.
				String[] vote1 = tokens.nextToken().split("#"); //$NON-NLS-1$
				if (vote1.length == 2) {
					if (vote1[1].contains("^")) { //$NON-NLS-1$
						vote1[1] = vote1[1].replace("^", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					IContact contact = tool.getSpace().getIdentity()
							.getContact(vote1[0]);
					if (contact != null) {
						votes.put(contact, vote1[1].trim());
					}
				}
			}
		}
		// Flags were stored as 1 or 0; any other value reads as false.
		multipleChoice = saved.getInt(MULTIPLE_CHOICE) == 1;
		showResultsImmediately = saved.getInt(SHOW_RESULTS_IMMEDIATELY) == 1;
		showVoterID = saved.getInt(SHOW_VOTER_ID) == 1;
		closePollManually = saved.getInt(CLOSE_POLL_MANUALLY) == 1;
		closePollDate = saved.getDate(CLOSE_POLL_DATE);
		sendResultsToAll = saved.getInt(SEND_RESULTS_TO_ALL) == 1;
		pollStatus = saved.getInt(POLL_STATUS) == 1;
	}

	@Override
	public void save(ISavedObject saved, IDataObject parent) {
		super.save(saved, parent);
		saved.setString(POLL_ID, pollId);
		saved.setString(POLL_QUESTION, pollQuestion);
		StringBuffer chs = new StringBuffer(""); //$NON-NLS-1$
		for (String str : choices) {
			// "%" is escaped before ",": the choice "x%2Cy" becomes "x%252Cy", and load turns
			// "%252C" back into "%2C" rather than into a comma.
			chs.append(str.replace("%", "%25").replace(",", "%2C")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			chs.append(","); //$NON-NLS-1$
		}
		saved.setString(POLL_CHOICES, chs.toString());

		StringBuffer votes2 = new StringBuffer(""); //$NON-NLS-1$
		for (IContact conMem : votes.keySet().toArray(new IContact[0])) {
			votes2.append(conMem.getID());
			votes2.append("#"); //$NON-NLS-1$
			votes2.append(votes.get(conMem));
			votes2.append("^"); //$NON-NLS-1$
		}
		saved.setString(POLL_VOTES, votes2.toString());
		saved.setInt(MULTIPLE_CHOICE, multipleChoice ? 1 : 0);
		saved.setInt(SHOW_RESULTS_IMMEDIATELY, showResultsImmediately ? 1 : 0);
		saved.setInt(SHOW_VOTER_ID, showVoterID ? 1 : 0);
		saved.setInt(CLOSE_POLL_MANUALLY, closePollManually ? 1 : 0);
		saved.setDate(CLOSE_POLL_DATE, closePollDate);
		saved.setInt(SEND_RESULTS_TO_ALL, sendResultsToAll ? 1 : 0);
		saved.setInt(POLL_STATUS, pollStatus ? 1 : 0);
		saved.commit();
	}

	@Override
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		// Reports success without sending anything.
		return true;
	}

	/**
	 * @param open
	 *            the open to set
	 */
	public synchronized void setStatus(boolean open) {
		// Without modify permission nothing changes and nothing is sent.
		if (!checkModifyPermission()) {
			return;
		}
		this.pollStatus = open;

		// The new status travels in PollData.next, which processPollStatusChanged casts back to
		// Boolean.
		PollData data = new PollData(this, POLL_STATUS_CHANGED);
		data.next = pollStatus;
		obj.startTransaction();

		Command cmd = new Command(getIdentityMember().getID(), POLL_STATUS_CHANGED, null,
				null);
		cmd.next = data;
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);

		obj.setInt(POLL_STATUS, pollStatus ? 1 : 0);
		obj.commit();
		obj.commitTransaction();

		// Results are sent only when the poll is closed, and only after the transaction has been
		// committed.
		if (!open) {
			sendResults();
		}
		notifyModification("content", //$NON-NLS-1$
				getTool().getSpace().getIdentityContact());
	}

	/**
	 * Builds one HTML line per choice: "-choice,count" plus the localized votes text, the rounded
	 * percentage and, when voter identity is shown, the respondents. For example, a
	 * multiple-choice poll with votes "1,2", "1" and "3" has 4 votes in total, so a choice counted
	 * twice gets 50.0, since a float is appended.
	 */
	public void sendResults() {

		String msg = Messages.getString("CollaberPoll.PollBody"); //$NON-NLS-1$
		msg += Messages.getString("CollaberPoll.PollQuestion") + escapeHtml(getQuestion()) + Messages.getString("CollaberPoll.Choices"); //$NON-NLS-1$ //$NON-NLS-2$

		String[] pollChoice = getChoices();

		for (int i = 0; i < pollChoice.length; i++) {
			msg += "-" + escapeHtml(pollChoice[i]) + ","; //$NON-NLS-1$ //$NON-NLS-2$
			String respondents = getRespondents(String.valueOf(i + 1));
			// getRespondents leaves a trailing comma, but StringTokenizer skips empty tokens, so
			// "Ann,Bob," counts as 2.
			StringTokenizer tokens = new StringTokenizer(respondents, ","); //$NON-NLS-1$
			int count = tokens.countTokens();
			msg += count + Messages.getString("CollaberPoll.Votes"); //$NON-NLS-1$

			float votePercent = 0;
			if (getTotalVotesPolled() != 0) {
				votePercent = ((count / (float) getTotalVotesPolled()) * 100);
				votePercent = Math.round(votePercent);
			}
			msg += votePercent;
			if (doShowVoterIdentity()) {
				msg += "," + escapeHtml(respondents); //$NON-NLS-1$
			}
			msg += "<br>"; //$NON-NLS-1$
		}
		msg += "</body></html>"; //$NON-NLS-1$
		IIdentity identity = getTool().getSpace().getIdentity();
		IMessage message;
		// Recipients are every space member when sendResultsToAll is set; otherwise only the
		// poll's creator.
		if (doSendResultsToAll()) {
			IMember[] members = getTool().getSpace().getMembers();
			IContact[] contacts = new IContact[members.length];
			for (int i = 0; i < members.length; i++) {
				contacts[i] = members[i].getContact();
			}
			message = identity.createMessage(contacts);
			message.setMessage(msg);
		} else {
			message = identity.createMessage(new IContact[] { getCreator() });
			message.setMessage(msg);
		}
		identity.sendMessage(message);

	}

	/**
	 * Replaces the five HTML-special characters with entities, so poll text cannot add markup to
	 * the results message; null becomes the empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				sb.append("&#39;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Stores the read flag and notifies listeners, but sends no command, so the change stays with
	 * this member.
	 */
	public void setReadIndirect(boolean read) {
		this.isRead = read;

		obj.setInt("isRead", read ? 1: 0); //$NON-NLS-1$
		obj.commit();
		notifyModification("read_unread", //$NON-NLS-1$
				getTool().getSpace().getIdentityContact());
	}

	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	/**
	 * Applies a vote received from mem; the permission check uses the sender, not the local
	 * identity, and the notification at the end runs whether or not the check passes.
	 */
	private void processVoteData(Command data, IMember mem) {
		LOG.info("Processing vote data");
		if (tool.getPermission("PERMISSION_ADD_VOTE").check(mem)) { //$NON-NLS-1$

			String choice = data.arg1;
			votes.put(mem.getContact(), choice);

			StringBuffer votes2 = new StringBuffer(""); //$NON-NLS-1$
			for (IContact conMem : votes.keySet().toArray(new IContact[0])) {
				votes2.append(conMem.getID());
				votes2.append("#"); //$NON-NLS-1$
				votes2.append(votes.get(conMem));
				votes2.append("^"); //$NON-NLS-1$
			}
			// obj may be null here; the vote table is still updated in memory.
			if (obj != null) {
				obj.setString(POLL_VOTES, votes2.toString());
				obj.commit();
			}
		}

		notifyModification("vote", mem.getContact()); //$NON-NLS-1$
	}

	/**
	 * Unlike a local setStatus, a received status change sends no results message; it fires the
	 * poll's modified alert instead.
	 */
	private void processPollStatusChanged(Command data, IMember mem) {
		PollData pollData = (PollData) data.next;
		if (checkModifyPermission(mem)) {
			LOG.info("Processing polls status changed event");
			pollStatus = (Boolean) pollData.next;
			if (obj != null) {
				obj.setInt(POLL_STATUS, pollStatus ? 1 : 0);
				obj.commit();
			}
			CollaberPlugin.getCollaber()
					.getAlertManager()
					.fire("com.norbero.collaber.workSpace.poolTool.poll.eventModified", //$NON-NLS-1$
							200, this, this);

			notifyModification("content", mem.getContact()); //$NON-NLS-1$
		}
	}

	/**
	 * Single choice counts one vote per voter; multiple choice counts the comma-separated ids, so
	 * votes "1,2" and "3" total 3.
	 */
	public int getTotalVotesPolled() {

		if (votes.size() == 0) {
			return 0;
		}
		if (isMultipleChoice()) {
			IContact[] contacts = votes.keySet().toArray(new IContact[0]);
			int totalVotes = 0;
			for (int i = 0; i < contacts.length; i++) {
				StringTokenizer tokens = new StringTokenizer(
						votes.get(contacts[i]), ","); //$NON-NLS-1$
				totalVotes += tokens.countTokens();
			}
			return totalVotes;
		} else {
			return votes.size();
		}
	}

	/**
	 * Returns the matching voters' aliases joined with commas and ending in one, or the empty
	 * string when no one chose choiceId; single choice needs an exact match.
	 */
	public String getRespondents(String choiceId) {
		String respondents = ""; //$NON-NLS-1$
		if (isMultipleChoice()) {
			for (IContact eachContact : votes.keySet().toArray(new IContact[0])) {
				// Whole ids are matched, so "1" does not match "10".
				if (("," + votes.get(eachContact)).contains("," + choiceId + ",")) {
					respondents += eachContact.getAlaise() + ","; //$NON-NLS-1$
				}
			}
		} else {
			for (IContact eachContact : votes.keySet().toArray(new IContact[0])) {
				if (votes.get(eachContact).equals(choiceId)) {
					respondents += eachContact.getAlaise() + ","; //$NON-NLS-1$
				}
			}
		}
		return respondents;
	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the parent's migrator so poll-specific migration steps run with the inherited
		// ones.
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		// Adds nothing to the parent's version number.
		return super.getVersion() + 0;
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The parent gets the first chance at every command; a poll code is handled only if the
		// parent declines it.
		if (super.processCommand(data, mem)) {
			return true;
		}
		switch (data.command) {
		case POLL_STATUS_CHANGED:
			// A status command without its PollData payload is reported as not handled.
			if (data.next == null) {
				return false;
			}
			processPollStatusChanged(data, mem);
			break;
		case ADD_VOTE:
			processVoteData(data, mem);
			break;
		// Updates and new votes take the same path, since a put replaces a contact's earlier vote.
		case UPDATE_VOTE:
			processVoteData(data, mem);
			break;
		case EDIT_POLL:
			processEditVote(data, mem);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Applies an edit received from another member; choices are replaced and every vote is
	 * cleared, since votes refer to choice positions that may no longer mean the same text.
	 */
	private void processEditVote(Command data, IMember mem) {
		PollInfo event = (PollInfo) data.next;
		if (event == null || !checkModifyPermission(mem)) {
			return;
		}
		this.pollQuestion = event.pollQuestion;

		choices.clear();
		votes.clear();
		for (String next : event.choices) {
			choices.add(next);
		}

		multipleChoice = event.multipleChoice;
		showResultsImmediately = event.showResultsImmediately;
		sendResultsToAll = event.sendResultsToAll;
		showVoterID = event.showVoterID;
		closePollManually = event.closePollManually;
		closePollDate = event.closePollDate;

		// Writes every field back to obj in one pass instead of field by field.
		save(obj, tool);
		notifyModification("content", //$NON-NLS-1$
				getIdentityMember().getContact());
	}

	@Override
	public String toString() {
		return pollQuestion;
	}

	/**
	 * Fields are replaced before the PollInfo is built, so the EDIT_POLL command carries the new
	 * values; votes are cleared as in processEditVote.
	 */
	public synchronized void edit(String pollQuestion, String[] pollChoices,
			boolean multipleChoices, boolean showResultsImmediately,
			boolean sendMessageToAll,boolean showVoterIdentity, boolean closePollManually,
			Date pollClosingDate) {
		if (!checkModifyPermission(getIdentityMember())) {
			return;
		}
		this.pollQuestion = pollQuestion;

		choices.clear();
		for (String next : pollChoices) {
			choices.add(next);
		}

		this.multipleChoice = multipleChoices;
		this.showResultsImmediately = showResultsImmediately;
		this.sendResultsToAll = sendMessageToAll;
		this.showVoterID = showVoterIdentity;
		this.closePollManually = closePollManually;
		this.closePollDate = pollClosingDate;

		votes.clear();

		PollInfo event = new PollInfo(this);
		obj.startTransaction();
		Command cmd = new Command(getIdentityMember().getID(), EDIT_POLL, null,
				null);
		cmd.next = event;
		// The command is saved and sent before the full save, all inside one transaction.
		obj.saveCommand(cmd);
		tool.sendCommand(cmd, this);
		save(obj, tool);
		obj.commitTransaction();

		notifyModification("content", //$NON-NLS-1$
				getIdentityMember().getContact());
	}

	@Override
	public ISpace getSpace() {
		return getTool().getSpace();
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		// Rebuilds the payload for status commands from the current status; every other command
		// gets null.
		switch (cmd.command) {
		case POLL_STATUS_CHANGED:
			// Receivers read the status from next.
			PollData data = new PollData(this, POLL_STATUS_CHANGED);
			data.next = pollStatus;
			return data;
		default:
			return null;
		}
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject object) {
		return;
	}
}
