/*
 * Exercises the chat tool in the running workbench. Static helpers create a tool, open its
 * workspace window, open the chat view and editor, type into a pane's browser composer, and read
 * the shown history back as HTML. The tests check plugin registration, sending with Enter and
 * clearing locally, history kept across signing out and in until cleared from the network, and
 * messages and clearing crossing between two tool instances of a shared space. Later helpers
 * depend on earlier ones: view and editor need the page returned by spaceWindow.
 */
package com.norbero.collaber.workspace.chat.ui;

import static com.norbero.collaber.workspace.ui.tests.ToolTests.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/**
 * The workspace chat from the program's start: the chat tool is made as the New Tool wizard makes
 * it, its workspace opened in its own window, where the chat view and the chat editor show it.
 */
@Tag("osgi")
class ChatToolTest {

	@BeforeAll
	static void program() throws Exception {
		Ui.launchPad();
	}

	static IChatTool newTool(IIdentity identity, String spaceName) {
		// Each test passes its own space name, and the tool name is always "Chat".
		return ToolTests.newTool(identity, spaceName, IChatTool.TEMPLATE, "Chat");
	}

	/** Opens the tool's workspace in its own window, as a double-click in the spaces view does. */
	static IWorkbenchPage spaceWindow(IChatTool tool) throws Exception {
		IWorkSpace space = (IWorkSpace) tool.getSpace();
		Ui.sync(() -> {
			// Opens the space through its UI adapter from the first workbench window, with the
			// spaces view as the part.
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			space.getAdapter(ICollaberUIAdapter.class).open(page.findView(CollaberUI.ID_SPACE_VIEW), space);
			return null;
		});
		// the window opens with the workspace's start page
		Ui.waitUntil(() -> Ui.sync(() -> page(space) != null && page(space).getActiveEditor() != null));
		return Ui.sync(() -> page(space));
	}

	/**
	 * Finds the window whose active page has this workspace as input. It returns null until that
	 * window exists, which is why spaceWindow polls.
	 */
	static IWorkbenchPage page(IWorkSpace space) {
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			if (w.getActivePage() != null && w.getActivePage().getInput() == space) {
				return w.getActivePage();
			}
		}
		return null;
	}

	/** Opens the chat from the workspace window's start page, as its tool list does. */
	static ChatView view(IWorkbenchPage page, IChatTool tool) throws Exception {
		return Ui.sync(() -> {
			// Uses the workspace page's active editor, the start page, as the part to open from;
			// the view is then looked up by its ID.
			tool.getAdapter(ICollaberUIAdapter.class).open(page.getActiveEditor(), tool);
			return (ChatView) page.findView(ChatView.ID);
		});
	}

	static ChatToolEditor editor(IWorkbenchPage page, IChatTool tool) {
		// Opens the tool's editor input with the chat editor ID, so the view and the editor show
		// the same tool.
		return Ui.sync(() -> (ChatToolEditor) page.openEditor(tool.getAdapter(ICollaberEditorInput.class), ChatToolEditor.ID));
	}

	/** The history a chat pane shows. */
	static String shown(ChatComposite pane) throws Exception {
		return Ui.sync(() -> {
			// The pane's viewer field gives the browser. A null result becomes an empty string, so
			// contains checks simply fail.
			Object html = ((HTMLViewer) field(pane, "viewer")).getBrowser().evaluate("return document.body.innerHTML;");
			return html == null ? "" : html.toString();
		});
	}

	/** Types the text into the pane's composer and presses Enter at its end: the key, then the page's new line. */
	static void type(ChatComposite pane, String text) throws Exception {
		HTMLEditor composer = field(pane, "editor");
		Ui.sync(() -> {
			composer.setHTML(text);
			return null;
		});
		// Waits until the composer holds the text before pressing Enter. For the empty string,
		// contains("") is always true, so nothing is waited for.
		Ui.waitUntil(() -> Ui.sync(() -> composer.getHTMLText().contains(text)));
		// Focuses the editable element, moves the caret to its end, dispatches an Enter keydown,
		// then inserts a paragraph as the key itself would.
		Ui.sync(() -> Ui.find(composer, Browser.class).get(0)
				.execute("var e=document.querySelector('[contenteditable]');e.focus();getSelection().selectAllChildren(e);"
						+ "getSelection().collapseToEnd();document.dispatchEvent(new KeyboardEvent('keydown', {key: 'Enter'}));"
						+ "document.execCommand('insertParagraph');"));
	}

	@Test
	void singletonToolIsShownInTheChatViewAndItsEditor() throws Exception {
		IChatTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Chat registered");
		// Checks a singleton template, a defaultSpaceTool extension for template "ChatTool", and a
		// ChatToolElement script adapter.
		assertTrue(((IToolManager) tool.getToolTemplate()).isSingleton());
		assertTrue(Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.norbero.collaber.workspace.defaultSpaceTool")).anyMatch(e -> "ChatTool".equals(e.getAttribute("template"))));
		assertTrue(tool.getAdapter(org.mozilla.javascript.Scriptable.class) instanceof ChatToolElement);
		IWorkbenchPage page = spaceWindow(tool);
		ChatView view = view(page, tool);
		// The view shows this very tool.
		assertEquals(tool, Ui.sync(() -> view.getChatToolIfExists()));
		ChatToolEditor editor = editor(page, tool);
		ToolTests.registeredFromPluginXml(tool, editor, ChatEditorActionBarContributor.class);
	}

	@Test
	void messageSentWithEnterShowsInTheViewAndTheEditorThenClearsLocally() throws Exception {
		IChatTool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Chat sent");
		IWorkbenchPage page = spaceWindow(tool);
		ChatView view = view(page, tool);
		ChatToolEditor editor = editor(page, tool);
		// Both panes are read from each part's chatComposite field.
		ChatComposite viewPane = field(view, "chatComposite"), editorPane = field(editor, "chatComposite");
		type(viewPane, ""); // Enter on the empty line sends nothing
		type(viewPane, "Hello from the view");
		Ui.waitUntil(() -> tool.getMessages().length > 0);
		IChatMessage msg = tool.getMessages()[0];
		assertEquals("Hello from the view", msg.getMessage());
		// Exactly one message, so the earlier Enter on the empty line sent nothing.
		assertEquals(1, tool.getMessages().length);
		assertEquals(Ui.USER, msg.getFrom().getAlaise());
		// both panes show it: the editor passes the message on to its own pane
		Ui.waitUntil(() -> shownContains(viewPane, "Hello from the view") && shownContains(editorPane, "Hello from the view"));

		// "Clear" in the view's menu, once confirmed
		Ui.sync(() -> {
			view.clearAll();
			return null;
		});
		// The tool is empty as soon as clearAll returns; only the pane's update is waited for.
		assertEquals(0, tool.getMessages().length);
		Ui.waitUntil(() -> !shownContains(viewPane, "Hello from the view"));
	}

	/**
	 * An exception counts as not shown, so the polling goes on instead of failing the test.
	 */
	static boolean shownContains(ChatComposite pane, String text) {
		try {
			return shown(pane).contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void historyIsKeptAfterSigningInAgainUntilClearedForEveryone() throws Exception {
		String name = "chatkeep";
		// signInAgain logs in with the same name+"-pass12" password built here.
		IAccount acc = CollaberPlugin.getCollaber().createAccount(name, name + "-pass12", name + "@mail.example",
				"relay.relay-vendor.example");
		acc.setActivated(true);
		IChatTool tool = newTool(acc.getDefaultIdentity(), "Chat kept");
		// Sent through the tool API, without the UI.
		for (String text : new String[] { "one", "two" }) {
			IChatMessage msg = tool.createChatMessage();
			msg.setMessage(text);
			tool.sendChatMessage(msg);
		}
		IChatTool kept = signInAgain(acc, tool);
		// Both messages survive log-off and login, in sending order.
		assertEquals(Arrays.asList("one", "two"), Arrays.stream(kept.getMessages()).map(IChatMessage::getMessage).toList());
		// "Clear All From Network": the manager has the right to clear everyone's history
		kept.clearHistoryFromNetwork();
		assertEquals(0, kept.getMessages().length);
		// Uses the account behind the newly loaded tool, because signInAgain returns a tool under
		// a new login.
		IChatTool again = signInAgain(kept.getSpace().getIdentity().getAccount(), kept);
		assertEquals(0, again.getMessages().length);
		CollaberPlugin.getCollaber().logoff(again.getSpace().getIdentity().getAccount());
	}

	static IChatTool signInAgain(IAccount acc, IChatTool tool) {
		// The IDs and name are read before logoff; afterwards the same space and tool are looked
		// up again by ID in the new login's default identity.
		String spaceId = tool.getSpace().getID(), toolId = tool.getID(), name = acc.getName();
		CollaberPlugin.getCollaber().logoff(acc);
		IAccount again = CollaberPlugin.getCollaber().login(name, name + "-pass12");
		return (IChatTool) ((IWorkSpace) again.getDefaultIdentity().getSpace(spaceId)).getTool(toolId);
	}

	@Test
	void messagesReachTheOtherMemberAndClearingForEveryoneEmptiesBothHistories() throws Exception {
		SharedSpace s = SharedSpace.create("chatnet");
		try {
			ToolTests.Shared<IChatTool> tools = ToolTests.sharedTool(s, IChatTool.TEMPLATE, "Chat");
			IChatTool a = tools.a(), b = tools.b();
			// as the chat pane sends what was typed
			IChatMessage hello = a.createChatMessage();
			hello.setMessage("Hello b");
			a.sendChatMessage(hello);
			SharedSpace.await("message at b", () -> b.getMessages().length == 1);
			assertEquals("Hello b", b.getMessages()[0].getMessage());
			assertEquals(s.a.getID(), b.getMessages()[0].getFrom().getID());
			IChatMessage reply = b.createChatMessage();
			reply.setMessage("Hello a");
			b.sendChatMessage(reply);
			// a now holds its own message first and the reply second.
			SharedSpace.await("reply at a", () -> a.getMessages().length == 2);
			assertEquals("Hello a", a.getMessages()[1].getMessage());
			a.clearHistoryFromNetwork();
			// Clearing at a empties b over the network, and a is checked once b is empty.
			SharedSpace.await("cleared at b", () -> b.getMessages().length == 0);
			assertEquals(0, a.getMessages().length);
		} finally {
			s.logoff();
		}
	}
}
