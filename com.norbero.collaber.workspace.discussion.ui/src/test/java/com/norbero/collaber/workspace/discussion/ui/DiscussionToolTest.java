/*
 * Drives the discussion tool end to end inside the running program, with one start before all
 * tests and each test building its own tool in its own named space. The model-side helpers create
 * topics and replies directly, while write fills an already open topic or response window and
 * saves it. Editor calls that open a window run through Ui.async, so the test thread can then wait
 * for that window by its title; widget reads and writes run through Ui.sync. Results are checked
 * on the model, in the editor's tree, after signing in again, and at a second member of a shared
 * space.
 */
package com.norbero.collaber.workspace.discussion.ui;

import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Scriptable;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The discussion tool's jobs from the program's start: the tool is made as the New Tool wizard
 * makes it, opened through its UI adapter, and topics written in its dialogs and changed as the
 * editor's actions do.
 */
@Tag("osgi")
class DiscussionToolTest {

	@BeforeAll
	static void program() throws Exception {
		// The program is started once for the whole class; the tests call Ui.launchPad() again
		// only to reach its default identity.
		Ui.launchPad();
	}

	static IDiscussionTool newTool(IIdentity identity, String spaceName) {
		// Every tool is made from the discussion template under the name "Discussion"; only the
		// space name differs between tests.
		return ToolTests.newTool(identity, spaceName, IDiscussionTool.TEMPLATE, "Discussion");
	}

	/**
	 * Subject and body are set before addNewTopic, so the topic is complete when it joins the
	 * tool; for example "Lunch" gets the body "<p>Lunch text</p>".
	 */
	static IDiscussionTopic topic(IDiscussionTool tool, String subject) {
		IDiscussionTopic topic = tool.createNewTopic();
		topic.setSubject(subject);
		topic.setMessageContent("<p>" + subject + " text</p>");
		tool.addNewTopic(topic);
		return topic;
	}

	/**
	 * Unlike topic, the body here is the subject alone, so "First" gets "<p>First</p>", and the
	 * reply joins through addNewResponse, not addNewTopic.
	 */
	static IDiscussionTopic reply(IDiscussionTool tool, IDiscussionTopic to, String subject) {
		IDiscussionTopic reply = tool.createReply(to);
		reply.setSubject(subject);
		reply.setMessageContent("<p>" + subject + "</p>");
		tool.addNewResponse(reply);
		return reply;
	}

	/** Fills a topic or response window (subject, body, attached files) and presses Save and Close. */
	static void write(String title, String subject, String body, File... attached) throws Exception {
		Shell window = Ui.waitForShell(title);
		Ui.sync(() -> {
			// The window's data is the dialog object whose subject, editor and file list fields
			// are filled by name.
			Object dialog = window.getData();
			((Text) field(dialog, "subjectTextCtrl")).setText(subject);
			((HTMLEditor) field(dialog, "textBox")).setHTML(body);
			List<Object> files = field(dialog, "fileContentProvider");
			files.addAll(Arrays.asList(attached)); // as the Attach button's file chooser adds them
			return null;
		});
		// Save and Close is pressed only after the editor gives the body back in its HTML, so the
		// saved topic carries the text.
		Ui.waitUntil(() -> Ui.sync(() -> ((HTMLEditor) field(window.getData(), "textBox")).getHTML().contains(body)));
		Ui.sync(() -> Ui.click(window, "Save and Close"));
	}

	/**
	 * Tree.getItems returns top-level items only, so the list holds main topic subjects and never
	 * reply subjects, even after expandAll.
	 */
	static List<String> shownSubjects(TreeViewer tree) {
		return Ui.sync(() -> {
			tree.expandAll();
			return Arrays.stream(tree.getTree().getItems()).map(TreeItem::getText).toList();
		});
	}

	@Test
	void registeredToolOpensInItsEditorAndRestoresItsInput() throws Exception {
		IDiscussionTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Discussion registered");
		// The tool must be listed under the default space tool extension point with the template
		// name "DiscussionTool".
		assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.norbero.collaber.workspace.defaultSpaceTool")).anyMatch(e -> "DiscussionTool".equals(e.getAttribute("template"))));
		assertTrue(tool.getAdapter(Scriptable.class) instanceof DiscussionToolElement);
		DiscussionToolEditor editor = ToolTests.open(tool);
		ToolTests.registeredFromPluginXml(tool, editor, DiscussionEditorActionBarContributor.class);
	}

	/**
	 * Writes a topic with an attached file and a reply through their windows, reads the topic,
	 * then checks the quick search filter.
	 */
	@Test
	void newTopicWithAttachmentAndReplyInTheirWindowsThenQuickSearch() throws Exception {
		IDiscussionTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Discussion written");
		DiscussionToolEditor editor = ToolTests.open(tool);
		File plan = File.createTempFile("plan", ".txt");
		Files.writeString(plan.toPath(), "step one");
		Ui.async(() -> editor.addNewTopic()); // "Add New Topic"
		write("New Topic - Collaber", "Release plan", "When do we ship?", plan);
		// Saving happens after the window closes, so the test waits for the topic to appear
		// instead of reading at once.
		Ui.waitUntil(() -> tool.getTopics().length == 1);
		IDiscussionTopic topic = tool.getTopics()[0];
		assertEquals("Release plan", topic.getSubject());
		assertTrue(topic.getMessageContent().contains("When do we ship?"));
		assertEquals(plan.getName(), topic.getAttachments()[0].getFileName());
		// The attachment keeps both the temp file's name and its bytes, "step one".
		assertEquals("step one", new String(topic.getAttachments()[0].getStream().readAllBytes()));

		TreeViewer tree = field(editor, "discussionList");
		Ui.waitUntil(() -> shownSubjects(tree).contains("Release plan"));
		Ui.sync(() -> {
			tree.setSelection(new StructuredSelection(topic)); // a click on the topic
			return null;
		});
		Ui.async(() -> editor.addResponse()); // "Add Response"
		write("Response - Collaber", "Friday works", "See you then");
		// Like the topic, the reply is stored only after its window saves, so the count is polled.
		Ui.waitUntil(() -> topic.getResponsesCount() == 1);
		assertEquals("Friday works", topic.getResponses()[0].getSubject());

		// a double-click reads the topic in its window, and marks it read
		Ui.async(() -> editor.openTopicWidgetSelected(topic));
		// The subject may be shown in a Label or a Text, so either one containing it passes.
		Shell read = Ui.waitForShell("Discussion Topic - Collaber");
		Ui.sync(() -> {
			assertTrue(Ui.find(read, Label.class).stream().anyMatch(l -> l.getText().contains("Release plan"))
					|| Ui.find(read, Text.class).stream().anyMatch(t -> t.getText().contains("Release plan")));
			return Ui.click(read, "Close");
		});
		assertTrue(topic.isRead());

		// This second topic is added through the model, not a window, and has no replies.
		topic(tool, "Lunch");
		// the quick search keeps topics whose subject or author matches, or one of their replies'
		Text search = Ui.sync(() -> Ui.find((QuickSearch) field(editor, "filterText"), Text.class).get(0));
		Ui.sync(() -> {
			search.setText("friday");
			return null;
		});
		// "friday" matches no topic subject but does match the reply "Friday works" of "Release
		// plan", so only that topic stays; the match ignores case.
		assertEquals(List.of("Release plan"), shownSubjects(tree));
		Ui.sync(() -> {
			search.setText("lunch");
			return null;
		});
		assertEquals(List.of("Lunch"), shownSubjects(tree));
		Ui.sync(() -> {
			search.setText(Ui.USER); // the author
			return null;
		});
		// Both topics were created by the same user, so an author search keeps both of them.
		assertEquals(2, shownSubjects(tree).size());
	}

	@Test
	void editCloseAndDeleteWithRepliesAreKeptAfterSigningInAgain() throws Exception {
		String name = "disckeep";
		// A separate activated account is made so that it can be logged off and signed in again by
		// name and password.
		IAccount acc = CollaberPlugin.getCollaber().createAccount(name, name + "-pass12", name + "@mail.example",
				"relay.relay-vendor.example");
		acc.setActivated(true);
		IDiscussionTool tool = newTool(acc.getDefaultIdentity(), "Discussion kept");
		IDiscussionTopic kept = topic(tool, "Budget");
		IDiscussionTopic gone = topic(tool, "Old idea");
		// Before the deletion the tool holds five topics in all: Budget, Old idea, its replies
		// First and Second, and Deeper under First.
		IDiscussionTopic r1 = reply(tool, gone, "First"), r2 = reply(tool, gone, "Second");
		reply(tool, r1, "Deeper");
		// the inline editor saves subject and text, "Close Topic" sets the status
		kept.setSubject("Budget 2026");
		kept.setMessageContent("<p>Numbers</p>");
		kept.setStatus(IDiscussionTopic.STATUS_CLOSE);
		tool.deleteTopic(gone); // "Delete Topic": the topic with all its replies
		assertNull(tool.getTopic(r2.getID()));
		// Deleting "Old idea" also removes its three replies, nested ones included, so 5 drops to
		// 1.
		assertEquals(1, tool.getAllTopics().length);
		// The ids are taken before logoff because the reloaded tool is found through them after
		// signing in again.
		String spaceId = tool.getSpace().getID(), toolId = tool.getID();
		CollaberPlugin.getCollaber().logoff(acc);

		IAccount again = CollaberPlugin.getCollaber().login(name, name + "-pass12");
		try {
			IDiscussionTool loaded = (IDiscussionTool) ((IWorkSpace) again.getDefaultIdentity().getSpace(spaceId)).getTool(toolId);
			assertEquals(1, loaded.getAllTopics().length);
			IDiscussionTopic budget = loaded.getTopics()[0];
			assertEquals("Budget 2026", budget.getSubject());
			assertEquals("<p>Numbers</p>", budget.getMessageContent());
			assertEquals(IDiscussionTopic.STATUS_CLOSE, budget.getStatus());
		} finally {
			CollaberPlugin.getCollaber().logoff(again);
		}
	}

	@Test
	void copyATopicIntoAnotherDiscussionAsMainTopicAndAsReply() throws Exception {
		IIdentity me = Ui.launchPad().getDefaultIdentity();
		IDiscussionTool from = newTool(me, "Discussion copied from"), to = newTool(me, "Discussion copied to");
		IDiscussionTopic source = topic(from, "Offsite");
		reply(from, source, "Where?");
		IDiscussionTopic target = topic(to, "Events");
		ICollaberUIAdapter adapter = Platform.getAdapterManager().getAdapter(target, ICollaberUIAdapter.class);
		// pasted on the selected topic of the other discussion: the paste dialog asks how
		for (boolean asReply : new boolean[] { false, true }) {
			// canPaste must hold again on the second pass, after the first copy was made.
			assertTrue(adapter.canPaste(target, source));
			Ui.async(() -> adapter.paste(target, source));
			Shell dialog = Ui.waitForShell("Paste Topic");
			Ui.sync(() -> {
				if (asReply) { // the click on the second radio button also clears the first
					Ui.click(dialog, "A new topic");
					Ui.click(dialog, "A response to the selected topic");
				}
				return Ui.click(dialog, "OK");
			});
		}
		// Five in all: Events and its pasted Offsite reply with Where? below it, plus the
		// main-topic Offsite with its own Where?.
		Ui.waitUntil(() -> to.getAllTopics().length == 5);
		// getTopics gives main topics only, so the reply copy of Offsite is not in this list.
		assertArrayEquals(new String[] { "Events", "Offsite" }, Arrays.stream(to.getTopics()).map(IDiscussionTopic::getSubject).sorted().toArray());
		IDiscussionTopic asTopic = Arrays.stream(to.getTopics()).filter(t -> t.getSubject().equals("Offsite")).findFirst().get();
		assertEquals("Where?", asTopic.getResponses()[0].getSubject());
		assertEquals(1, target.getResponsesCount());
		assertEquals("Offsite", target.getResponses()[0].getSubject());
		assertEquals("Where?", target.getResponses()[0].getResponses()[0].getSubject());
	}

	@Test
	void topicsRepliesEditsAndDeletionsReachTheOtherMember() throws Exception {
		SharedSpace s = SharedSpace.create("discnet");
		try {
			// a and b are the same tool as seen by the two members of the shared space.
			ToolTests.Shared<IDiscussionTool> tools = ToolTests.sharedTool(s, IDiscussionTool.TEMPLATE, "Forum");
			IDiscussionTool a = tools.a(), b = tools.b();
			IDiscussionTopic ta = topic(a, "Agenda");
			// Changes reach the other member later, so each step waits for its effect there before
			// going on.
			SharedSpace.await("topic at b", () -> b.getTopic(ta.getID()) != null);
			IDiscussionTopic tb = b.getTopic(ta.getID());
			IDiscussionTopic rb = reply(b, tb, "Add item");
			SharedSpace.await("reply at a", () -> ta.getResponsesCount() == 1);
			// The reply keeps its id when it reaches the other member.
			assertEquals(rb.getID(), ta.getResponses()[0].getID());
			ta.setSubject("Agenda, final");
			ta.setStatus(IDiscussionTopic.STATUS_CLOSE);
			SharedSpace.await("edit and close at b", () -> tb.getSubject().equals("Agenda, final")
					&& tb.getStatus() == IDiscussionTopic.STATUS_CLOSE);
			// Deleting at a must leave b with no topics at all, replies included.
			a.deleteTopic(ta);
			SharedSpace.await("deletion at b", () -> b.getAllTopics().length == 0);
		} finally {
			s.logoff();
		}
	}
}
