/*
 * Exercises the polls tool end to end. The program is launched once before all tests, and each
 * test makes a fresh tool in a space of its own name. Some tests drive the editor's form, vote
 * view and actions. Their widgets and fields are reached by name through ToolTests.field, and each
 * touch of them happens inside Ui.sync. Other tests call the IPoll and IPollsTool methods that
 * those controls call. The shared-space and restart tests check what reaches a second member or
 * survives a reload, polling with await rather than asserting at once.
 */
package com.norbero.collaber.workspace.polls.ui;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static com.norbero.collaber.workspace.ui.tests.ToolTests.pick;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The polls tool's jobs from the program's start: the tool is made as the New Tool wizard makes it,
 * opened through its UI adapter and driven through the polls editor's form, vote view and actions.
 */
@Tag("osgi")
class PollsToolTest {
	/**
	 * Entered one at a time through the Add Choice dialog and later compared in order with
	 * getChoices, so their order here is the order the poll must keep.
	 */
	static final String[] COLOURS = { "Red", "Green" };

	/**
	 * Launches the program once for the class; the tests still call Ui.launchPad() to get the
	 * default identity they sign their tools with.
	 */
	@BeforeAll
	static void program() throws Exception {
		Ui.launchPad();
	}

	/**
	 * Each test passes a different space name, so every test works on its own tool and its polls
	 * do not show up in another test's counts.
	 */
	static IPollsTool newTool(IIdentity identity, String spaceName) {
		return ToolTests.newTool(identity, spaceName, IPollsTool.TEMPLATE, "Questions");
	}

	/**
	 * Choices are numbered from 1, so with 10 choices index 9 holds "Choice 10"; the vote strings
	 * in later tests use these 1-based numbers.
	 */
	static IPoll poll(IPollsTool tool, int choices, boolean multiple) {
		String[] c = new String[choices];
		for (int i = 0; i < choices; i++) {
			c[i] = "Choice " + (i + 1);
		}
		// as NewPollViewControl.createPoll passes the form: results during the poll, to all, voters shown
		return tool.createPoll("Which one?", c, multiple, true, true, true, true, null);
	}

	/**
	 * Runs the form as a user would: Create Poll, then the question, then each choice through its
	 * own dialog, then the closing date, then Create.
	 */
	@Test
	void createPollWithChoicesAndClosingDateInTheForm() throws Exception {
		IPollsTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Polls created");
		PollsToolEditor editor = ToolTests.openAlone(tool);
		ToolTests.registeredFromPluginXml(tool, editor, PollsToolEditorActionBarContributer.class);
		NewPollViewControl form = field(editor, "pollViewControl");
		// Seven days ahead: 7 * 24 * 3600 * 1000 = 604,800,000 ms, with the L keeping the product
		// in long arithmetic.
		Date closing = new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
		Ui.sync(() -> {
			editor.getAction("Create Poll").run();
			Ui.find(form, StyledText.class).get(0).setText("Which colour?");
			return null;
		});
		for (String colour : COLOURS) {
			// The click is made asynchronously so this thread stays free to answer the dialog that
			// the click opens.
			Ui.async(() -> Ui.click(form, "Add Choice"));
			ToolTests.answer("Add Choice", colour);
		}
		Ui.sync(() -> {
			Ui.click(form, "Manually"); // radios: the user's click on "On" also clears "Manually"
			Ui.click(form, "On");
			pick(Ui.find(form, DatePickerCombo.class).get(0), closing);
			return Ui.click(form, "Create");
		});
		assertEquals(1, tool.getPolls().length);
		IPoll poll = tool.getPolls()[0];
		assertEquals("Which colour?", poll.getQuestion());
		assertArrayEquals(COLOURS, poll.getChoices());
		assertFalse(poll.haveToCloseManually());
		// The first ten characters of Date.toString are the weekday, the month and the day of the
		// month, so the check ignores the time of day the picker may drop.
		assertEquals(closing.toString().substring(0, 10), poll.getClosingDate().toString().substring(0, 10)); // the day
		// getStatus is true while a poll is open; Close Poll in a later test turns it false.
		assertTrue(poll.getStatus());
	}

	/**
	 * Ticking boxes 1 and 9 votes for "Choice 2" and "Choice 10". The vote is stored as "2,10,",
	 * each 1-based number followed by a comma.
	 */
	@Test
	void voteAndSeeResultsWithTenChoices() throws Exception {
		IPollsTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Polls voted");
		PollsToolEditor editor = ToolTests.openAlone(tool);
		IPoll poll = poll(tool, 10, true);
		VoteViewer votes = field(editor, "voteViewer");
		Ui.sync(() -> {
			((TableViewer) field(editor, "viewer")).setSelection(new StructuredSelection(poll));
			Button[] boxes = field(votes, "choices");
			boxes[1].setSelection(true);
			boxes[9].setSelection(true);
			return Ui.click(votes, "Vote");
		});
		assertEquals("2,10,", poll.getAllVotes().values().iterator().next());
		assertEquals(2, poll.getTotalVotesPolled()); // marks on a multiple-choice poll
		// the result view counts each choice's respondents: choice 1 is not choice 10
		Ui.waitUntil(() -> Ui.sync(() -> !((Label[]) field(votes, "lbVotes"))[9].isDisposed()
				&& "1".equals(((Label[]) field(votes, "lbVotes"))[9].getText())));
		Ui.sync(() -> {
			Label[] counts = field(votes, "lbVotes");
			assertEquals("0", counts[0].getText());
			assertEquals("1", counts[1].getText());
			// the Respondents link's dialog lists who chose each choice
			RespondentsDialog respondents = new RespondentsDialog(votes.getShell(), poll);
			// getRespondents lists each voter's alias followed by a comma, so one voter gives the
			// alias plus ",".
			String me = poll.getAllVotes().keySet().iterator().next().getAlaise() + ",";
			// The vote "2,10," contains the digit 1, yet choice "1" must list nobody; only choice
			// "10" lists the voter.
			assertEquals("", respondents.getRespondents("1"));
			assertEquals(me, respondents.getRespondents("10"));
			return null;
		});
	}

	/**
	 * Editing the second poll swaps its three choices for two. Closing the first poll then lets
	 * each filter be checked against one open and one closed poll.
	 */
	@Test
	void editCloseAndFilterPolls() throws Exception {
		IPollsTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Polls closed");
		PollsToolEditor editor = ToolTests.openAlone(tool);
		IPoll first = poll(tool, 2, false);
		IPoll second = poll(tool, 3, false);
		// NewPollViewControl.editPoll, after the user confirmed the warning
		second.edit("Which day?", new String[] { "Mon", "Tue" }, false, true, true, true, true, null);
		assertEquals("Which day?", second.getQuestion());
		assertArrayEquals(new String[] { "Mon", "Tue" }, second.getChoices());
		TableViewer viewer = field(editor, "viewer");
		Ui.sync(() -> {
			viewer.setSelection(new StructuredSelection(first));
			editor.getAction("Close Poll").run();
			return null;
		});
		assertFalse(first.getStatus());
		assertTrue(second.getStatus());
		Ui.sync(() -> {
			editor.filterList(editor.VIEW_CLOSE, "View Closed"); // PollFilterAction's menu item
			assertEquals(1, viewer.getTable().getItemCount());
			assertEquals(first, viewer.getElementAt(0));
			editor.filterList(editor.VIEW_OPEN, "View Open");
			assertEquals(second, viewer.getElementAt(0));
			editor.filterList(editor.VIEW_ALL, "View All");
			assertEquals(2, viewer.getTable().getItemCount());
			return null;
		});
	}

	/**
	 * The vote view was filled for the first poll's four choices. Editing another poll down to two
	 * choices must leave it at four, and its poll field must still hold the first poll.
	 */
	@Test
	void voteViewKeepsItsPollAndStopsListeningWhenTheEditorCloses() throws Exception {
		IPollsTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Polls viewed");
		PollsToolEditor editor = ToolTests.openAlone(tool);
		IPoll first = poll(tool, 4, false);
		IPoll second = poll(tool, 3, false);
		VoteViewer votes = field(editor, "voteViewer");
		Ui.sync(() -> {
			((TableViewer) field(editor, "viewer")).setSelection(new StructuredSelection(first));
			return null;
		});
		second.edit("Which day?", new String[] { "Mon", "Tue" }, false, true, true, true, true, null);
		assertEquals(4, Ui.sync(() -> ((Button[]) field(votes, "choices")).length));
		assertEquals(first, Ui.sync(() -> field(votes, "poll")));
		ToolTests.close(editor);
		// After the editor closes, the tool's listener list must no longer hold the vote view, so
		// later poll changes do not reach disposed widgets.
		assertFalse(Arrays.asList(((ListenerList) field(tool, "listeners")).getListeners()).contains(votes));
	}

	@Test
	void pollChangesAndVotesReachTheOtherMember() throws Exception {
		SharedSpace s = SharedSpace.create("pollnet");
		try {
			// Alerts arrive off the test thread while await reads the list, which is why a
			// copy-on-write list is used.
			List<IAlert> alerts = new CopyOnWriteArrayList<>();
			ToolTests.Shared<IPollsTool> tools = ToolTests.sharedTool(s, IPollsTool.TEMPLATE, "Votes");
			IPollsTool toolA = tools.a(), toolB = tools.b();
			// the alerts view subscribes to the poll alerts, which the tool must have registered
			CollaberPlugin.getCollaber().getAlertManager().subscribe(IPollsTool.ALERT_POLLTOOLPOLLADDED,
					(IAlertProvider) toolB, alerts::add);
			// The subscription above is made before the poll is created, so the added-poll alert
			// at b cannot be missed.
			IPoll pollA = poll(toolA, 10, true);
			await("poll at b", () -> toolB.getPoll(pollA.getID()) != null);
			IPoll pollB = toolB.getPoll(pollA.getID());
			assertEquals(10, pollB.getChoices().length);
			await("new poll alert at b", () -> alerts.stream().anyMatch(a -> a.getData() == pollB));
			pollB.addVote("10,"); // b votes in the vote view
			await("b's vote at a", () -> pollA.getTotalVotesPolled() == 1);
			// Votes are keyed by contact: the key is a's contact entry for b, and the value is b's
			// vote string as b sent it.
			assertEquals("10,", pollA.getAllVotes().get(s.a.getContact(s.b.getID())));
			// The edit keeps the ten choices and turns multiple choice on; only the question
			// change is awaited at b.
			pollA.edit("Which ones?", pollA.getChoices(), true, true, true, true, true, null);
			await("edit at b", () -> pollB.getQuestion().equals("Which ones?"));
			pollB.setStatus(false); // a participant may not close a manager's poll
			assertTrue(pollB.getStatus());
			pollA.setStatus(false);
			await("closed at b", () -> !pollB.getStatus());
		} finally {
			// Logs both members off even when an await or assertion fails, so a failed run does
			// not leave the shared space signed in.
			s.logoff();
		}
	}

	/**
	 * Eleven choices give the two-digit number 11 in the vote "1,11,". The poll is closed before
	 * the restart, so both the vote and the closed state must be read back.
	 */
	@Test
	void pollsVotesAndStatusSurviveRestart() throws Exception {
		IPollsTool tool = newTool(SharedSpace.signIn("pollkeeper"), "Kept polls");
		IPoll poll = poll(tool, 11, true);
		poll.addVote("1,11,");
		poll.setStatus(false);

		IPollsTool restarted = ToolTests.restarted(tool);
		IPoll back = restarted.getPoll(poll.getID());
		assertEquals(11, back.getChoices().length);
		assertEquals("1,11,", back.getAllVotes().values().iterator().next());
		assertFalse(back.getStatus());
		ToolTests.logoff(restarted);
	}

	/**
	 * Vote strings separate choice numbers with commas, so a choice text holding a comma or a
	 * percent sign must still come back as one unchanged choice after a reload.
	 */
	@Test
	void choicesWithCommasSurviveRestart() throws Exception {
		IPollsTool tool = newTool(SharedSpace.signIn("pollcomma"), "Polls with commas");
		String[] choices = { "Red, dark", "Green", "50% blue" };
		IPoll poll = tool.createPoll("Which one?", choices, false, true, true, true, true, null);
		IPollsTool restarted = ToolTests.restarted(tool);
		assertArrayEquals(choices, restarted.getPoll(poll.getID()).getChoices());
		ToolTests.logoff(restarted);
	}

}
