/*
 * Exercises messaging between the launch-pad identity and the core-only peer from Pad. Messages
 * sent by the peer through the core interfaces are awaited in the launch pad's history, and
 * messages sent through the UI dialogs are awaited in the peer's inbox. Actions are found by their
 * shown text in tool bars, menus and context menus. Rows and selections are matched to message
 * objects by identity, and each wait is a Pad.waitFor poll of up to 20 s.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.internal.SendMessageDialog;
import com.norbero.collaber.ui.internal.editors.MessageHistoryComparator;
import com.norbero.collaber.ui.views.ContactsView;
import com.norbero.collaber.ui.widgets.HTMLEditor;

/**
 * Messages between the launch pad and the other program: compose with an attachment, the unread count, and the
 * message history editor (reply, delete, clear) and dialog (reply to all, forward).
 */
@Tag("osgi")
class MessagesTest {
	/**
	 * Set once before the tests; each test sends its own messages, so the tests do not depend on
	 * each other's order.
	 */
	static IIdentity me, peer;

	@BeforeAll
	static void peerKnowsMe() throws Exception {
		me = Pad.me();
		peer = Pad.peer();
	}

	@Test
	void composeWithAttachmentArrivesAtTheOther() throws Exception {
		// 600 KiB of bytes from the fixed seed 8, so the attachment is the same on every run and
		// is compared byte for byte below.
		byte[] bytes = new byte[600 * 1024];
		new Random(8).nextBytes(bytes);
		File file = File.createTempFile("minutes", ".bin");
		Files.write(file.toPath(), bytes);
		ContactsView view = Ui.sync(() -> (ContactsView) Pad.page().findView(CollaberUI.ID_CONTACTS));
		IAction send = Ui.sync(() -> {
			// Selecting the peer's contact first makes the Send Message action address the peer;
			// the action is looked up in the view's tool bar by its text.
			view.getViewer().setSelection(new StructuredSelection(me.getContact(peer.getID())));
			return Pad.action(view.getViewSite().getActionBars().getToolBarManager(), "Send Message");
		});
		// Run asynchronously so the test thread can wait for the dialog the action opens.
		Ui.async(send::run);
		Shell dialog = Pad.shell("Send Message");
		HTMLEditor editor = Ui.sync(() -> Ui.find(dialog, HTMLEditor.class).get(0));
		Ui.sync(() -> {
			editor.setHTML("Hello from the launch pad");
			// what a drop of the file on the attachment table hands to the dialog
			((SendMessageDialog) dialog.getData()).doDropFiles(null, new String[] { file.getPath() });
			return null;
		});
		// The message is only sent once getHTML returns the typed text, so the send does not go
		// out with an empty body.
		Pad.waitFor(() -> Ui.sync(editor::getHTML).contains("Hello from the launch pad"), () -> Ui.sync(editor::getHTML));
		Ui.sync(() -> Ui.click(dialog, "Send"));
		Pad.waitFor(() -> Arrays.stream(peer.getMessageHistoryManager().getInboxMessage())
				.anyMatch(m -> m.getMessageContent().contains("Hello from the launch pad")));
		// Fetched again after the wait, so the check uses the message that matched there.
		IMessage got = Arrays.stream(peer.getMessageHistoryManager().getInboxMessage())
				.filter(m -> m.getMessageContent().contains("Hello from the launch pad")).findFirst().get();
		assertEquals(me.getID(), got.getFrom().getID());
		assertEquals(file.getName(), got.getAttachments()[0].getFileName());
		assertArrayEquals(bytes, got.getAttachments()[0].getStream().readAllBytes());
		// Disposal of the dialog is the sign that it closed after sending.
		assertTrue(Ui.sync(dialog::isDisposed), "the dialog closes once sent");
	}

	@Test
	void unreadCountAndHistoryEditorReplyAndDelete() throws Exception {
		CLabel count = unreadCount();
		// The count taken before sending gives the expected label, e.g. 3 unread makes the label
		// "Messages (4)".
		int unread = me.getMessageHistoryManager().getUnreadMessagesCount();
		IMessage msg = peer.createMessage(new IContact[] { peer.getContact(me.getID()) });
		msg.setMessage("<p>Minutes attached</p>");
		peer.sendMessage(msg);
		// Waits for the message to be stored by id before checking the label, which updates from
		// the same arrival.
		Pad.waitFor(() -> me.getMessageHistoryManager().getMessage(msg.getID()) != null);
		Pad.waitFor(() -> Ui.sync(count::getText).equals("Messages (" + (unread + 1) + ")"), () -> Ui.sync(count::getText));

		// a double click on the count opens the history editor
		Ui.sync(() -> {
			count.notifyListeners(SWT.MouseDoubleClick, new Event());
			return null;
		});
		// The double click runs in the sync call above, so the history editor is already the
		// page's active editor here.
		IEditorPart history = Ui.sync(() -> Pad.page().getActiveEditor());
		assertEquals("com.norbero.collaber.ui.messageHistoryEditor", Ui.sync(() -> history.getSite().getId()));
		// Picks the history table among the shell's tables by its five columns; get throws if none
		// has five.
		Table table = Ui.sync(() -> Ui.find((org.eclipse.swt.widgets.Composite) history.getSite().getShell(), Table.class).stream()
				.filter(t -> t.getColumnCount() == 5).findFirst().get());
		// The launch pad's own copy of the message, looked up by id, is what the editor's
		// selection must hold.
		IMessage mine = me.getMessageHistoryManager().getMessage(msg.getID());
		Ui.sync(() -> {
			// Set through the editor's selection provider, so the context-menu actions act on this
			// message.
			history.getSite().getSelectionProvider().setSelection(new StructuredSelection(mine));
			return null;
		});
		menu(table, "Reply");
		Shell reply = Pad.shell("Send Message");
		HTMLEditor editor = Ui.sync(() -> Ui.find(reply, HTMLEditor.class).get(0));
		Ui.sync(() -> {
			editor.setHTML("Thanks for the minutes");
			return null;
		});
		Pad.waitFor(() -> Ui.sync(editor::getHTML).contains("Thanks for the minutes"));
		Ui.sync(() -> Ui.click(reply, "Send"));
		Pad.waitFor(() -> Arrays.stream(peer.getMessageHistoryManager().getInboxMessage())
				.anyMatch(m -> m.getMessageContent().contains("Thanks for the minutes")));

		// Selected again so Delete acts on the received message after the reply.
		Ui.sync(() -> {
			history.getSite().getSelectionProvider().setSelection(new StructuredSelection(mine));
			return null;
		});
		menu(table, "Delete");
		// Deletion is checked in the history manager, where the message must no longer be found by
		// id.
		Pad.waitFor(() -> me.getMessageHistoryManager().getMessage(msg.getID()) == null);
	}

	/**
	 * File, Messages and History: Reply to All answers the sender, Forward passes the text on to a contact picked;
	 * the history editor's Clear History empties the history.
	 */
	@Test
	void historyDialogReplyToAllForwardAndClear() throws Exception {
		IMessage msg = peer.createMessage(new IContact[] { peer.getContact(me.getID()) });
		msg.setMessage("<p>Agenda for Monday</p>");
		peer.sendMessage(msg);
		Pad.waitFor(() -> me.getMessageHistoryManager().getMessage(msg.getID()) != null);
		IMessage mine = me.getMessageHistoryManager().getMessage(msg.getID());
		// Found in the first window's menu bar by text, ignoring mnemonic ampersands.
		IAction open = Pad.menuAction("Messages and History");
		Ui.async(open::run);
		Shell history = Pad.shell("Message History");
		Table table = Ui.sync(() -> Ui.find(history, Table.class).get(0));
		// Each pass selects the received row, opens the Send Message dialog through the button,
		// picks the peer as recipient, and appends "<button> sent" to the body.
		for (String button : new String[] { "Reply to All", "Forward" }) {
			Pad.waitFor(() -> Ui.sync(() -> Arrays.stream(table.getItems()).anyMatch(i -> i.getData() == mine)));
			Ui.sync(() -> {
				table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getData() == mine).findFirst().get());
				table.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			Ui.async(() -> Ui.click(history, button));
			Shell send = Pad.shell("Send Message");
			HTMLEditor editor = Ui.sync(() -> Ui.find(send, HTMLEditor.class).get(0));
			// For Forward it waits for the quoted text; for Reply to All, contains("") is true at
			// once, so the wait only returns the editor's text.
			Pad.waitFor(() -> Ui.sync(editor::getHTML).contains(button.equals("Forward") ? "Agenda for Monday" : ""));
			Ui.sync(() -> {
				Combo to = Ui.find(send, Combo.class).get(0);
				// If the peer's name is missing from the combo, indexOf gives -1, which select
				// ignores.
				to.select(to.indexOf(peer.getName()));
				// Appends rather than replaces, so the forwarded text is kept alongside the
				// marker.
				editor.setHTML(editor.getHTML() + button + " sent");
				return null;
			});
			Pad.waitFor(() -> Ui.sync(editor::getHTML).contains(button + " sent"));
			Ui.sync(() -> Ui.click(send, "Send"));
			Pad.waitFor(() -> Arrays.stream(peer.getMessageHistoryManager().getInboxMessage())
					.anyMatch(m -> m.getMessageContent().contains(button + " sent")));
		}
		// Only the forwarded message must contain both the marker and the original text.
		assertTrue(Arrays.stream(peer.getMessageHistoryManager().getInboxMessage())
				.anyMatch(m -> m.getMessageContent().contains("Forward sent") && m.getMessageContent().contains("Agenda for Monday")));
		Ui.sync(() -> {
			history.close();
			return null;
		});

		CLabel count = unreadCount();
		Ui.sync(() -> {
			count.notifyListeners(SWT.MouseDoubleClick, new Event());
			return null;
		});
		IEditorPart editor = Ui.sync(() -> Pad.page().getActiveEditor());
		// The Clear History action comes from the history editor's own tool bar.
		IAction clear = Ui.sync(() -> Pad.action(editor.getEditorSite().getActionBars().getToolBarManager(), "Clear History"));
		Ui.sync(() -> {
			clear.run();
			return null;
		});
		// Inbox and outbox together must be empty, so one leftover message of either kind fails
		// with 1.
		assertEquals(0, me.getMessageHistoryManager().getInboxMessage().length + me.getMessageHistoryManager().getOutboxMessage().length);
	}

	/** The status line's unread count, "Messages (n)"; a double click on it opens the history editor. */
	static CLabel unreadCount() {
		// Searches the first window's shell for a label starting with "Messages ("; get throws if
		// no such label exists.
		return Ui.sync(() -> Ui.find(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), CLabel.class).stream()
				.filter(l -> l.getText() != null && l.getText().startsWith("Messages (")).findFirst().get());
	}

	/** The sort of the history keeps the comparator's contract: a message equals itself, order reverses. */
	@Test
	void historySortKeepsItsContract() throws Exception {
		// One message is created by each side, so the From and To names differ between a and b.
		IMessage a = me.createMessage(new IContact[] { me.getContact(peer.getID()) });
		IMessage b = peer.createMessage(new IContact[] { peer.getContact(me.getID()) });
		MessageHistoryComparator c = new MessageHistoryComparator();
		for (int column : new int[] { MessageHistoryComparator.CREATED_DATE, MessageHistoryComparator.FROM_NAME,
				MessageHistoryComparator.TO_NAME }) {
			c.setColumn(column);
			assertEquals(0, c.compare(a, a), "column " + column);
			// Antisymmetry through the signs: if compare(a, b) is 1, compare(b, a) must be -1, and
			// 0 must pair with 0.
			assertEquals(Integer.signum(c.compare(a, b)), -Integer.signum(c.compare(b, a)), "column " + column);
		}
	}

	/** Picks an item of a control's context menu, as a right click and a choice do. */
	static void menu(org.eclipse.swt.widgets.Control control, String item) throws Exception {
		// The Show event lets the menu fill its items before they are read; & marks are stripped,
		// and get throws if no item matches.
		MenuItem found = Ui.sync(() -> {
			Menu m = control.getMenu();
			m.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(m.getItems()).filter(i -> i.getText().replace("&", "").equals(item)).findFirst().get();
		});
		// Run asynchronously, since the chosen item may open a dialog such as Send Message; Hide
		// comes first, as when a real menu closes before the choice acts.
		Ui.async(() -> {
			found.getParent().notifyListeners(SWT.Hide, new Event());
			found.notifyListeners(SWT.Selection, new Event());
		});
	}
}
