package com.norbero.collaber.chat.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.tests.Pad;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.views.ContactsView;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;

import de.spiritlink.richhtml4eclipse.widgets.HtmlComposer;

/**
 * A chat between the launch pad and the other program: Chat... on a contact opens the chat window, Enter sends,
 * the line opens the sender's window on the other side, typing there shows in the title here, and the answer comes
 * back; the window's title shows the other's status.
 */
@Tag("osgi")
class ChatWindowTest {
	/**
	 * Drives both sides through the UI and checks the titles and history text the other side's
	 * actions produce.
	 */
	@Test
	void chatBothWaysAndStatusInTitle() throws Exception {
		IIdentity me = Pad.me(), peer = Pad.peer();
		ContactsView view = Ui.sync(() -> (ContactsView) Pad.page().findView(CollaberUI.ID_CONTACTS));
		MenuItem chat = Ui.sync(() -> {
			view.getViewer().setSelection(new StructuredSelection(me.getContact(peer.getID())));
			Menu m = view.getViewer().getControl().getMenu();
			// The Show event makes the menu fill in its contributed items, such as Chat..., before
			// they are looked up.
			m.notifyListeners(SWT.Show, new Event());
			// Mnemonic markers are stripped before comparing labels.
			return Arrays.stream(m.getItems()).filter(i -> i.getText().replace("&", "").equals("Chat...")).findFirst().get();
		});
		// Hide then Selection mimic choosing the item. This runs asynchronously so the test thread
		// can go on to wait for the chat shell.
		Ui.async(() -> {
			chat.getParent().notifyListeners(SWT.Hide, new Event());
			chat.notifyListeners(SWT.Selection, new Event());
		});
		Shell mine = Pad.shell(peer.getName() + " - Instant Message");
		say(mine, "Hello peer");

		Shell theirs = Pad.shell(me.getName() + " - Instant Message");
		Pad.waitFor(() -> shown(theirs).contains("Hello peer"), () -> shown(theirs));
		// Lines with the subject "Chat:" must not reach the receiver's inbox history.
		assertTrue(Arrays.stream(peer.getMessageHistoryManager().getInboxMessage())
				.noneMatch(m -> "Chat:".equals(m.getSubject())), "a chat line stays out of the history");
		// a key typed there (the composer's KeyDown) shows here
		Ui.sync(() -> {
			Ui.find(theirs, HtmlComposer.class).get(0).notifyListeners(SWT.KeyDown, new Event());
			return null;
		});
		Pad.waitFor(() -> Ui.sync(mine::getText).equals(peer.getName() + " is typing a message..."), () -> Ui.sync(mine::getText));
		say(theirs, "Hello back");
		Pad.waitFor(() -> shown(mine).contains("Hello back"), () -> shown(mine));
		String lines = shown(mine);
		// (?s) lets .* cross newlines, and [^\n]*\n requires a line break between the two lines.
		assertTrue(lines.matches("(?s).*Hello peer[^\n]*\n.*Hello back.*"), "each line of the history on its own: " + lines);

		// A "Busy_" status appears in the title in parentheses. Any other status appears as a line
		// in the history.
		peer.setStatusText("Busy_On the phone");
		Pad.waitFor(() -> Ui.sync(mine::getText).equals(peer.getName() + " (On the phone) - Instant Message"),
				() -> Ui.sync(mine::getText));
		peer.setStatusText("Not Busy today");
		Pad.waitFor(() -> shown(mine).contains("changed the status to: Not Busy today"), () -> shown(mine));
		peer.setStatusText("Available");
		Ui.sync(() -> {
			mine.close();
			theirs.close();
			return null;
		});
	}

	/** Types a line into the window's editor and presses Enter (the composer's event 100). */
	static void say(Shell window, String text) throws Exception {
		HTMLEditor editor = Ui.sync(() -> Ui.find(window, HTMLEditor.class).get(0));
		Ui.sync(() -> {
			editor.setHTML(text);
			return null;
		});
		// Enter is sent only once the editor reads the text back.
		Pad.waitFor(() -> Ui.sync(editor::getHTML).contains(text));
		Ui.sync(() -> {
			Ui.find(window, HtmlComposer.class).get(0).notifyListeners(100, new Event());
			return null;
		});
	}

	/** What the window's history viewer shows. */
	static String shown(Shell window) {
		return Ui.sync(() -> String.valueOf(Ui.find(window, HTMLViewer.class).get(0).getBrowser()
				.evaluate("return document.body.innerText;")));
	}
}
