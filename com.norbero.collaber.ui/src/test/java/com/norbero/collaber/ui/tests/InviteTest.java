/*
 * UI tests check that invitations end up as mails. One opens the invite dialog from a status-line
 * link, loads a one-contact CSV through the system file dialog, selects all, confirms and checks
 * the new mail's To header. The other invites an address to a new space from the spaces view's
 * context menu and checks the mail's headers and fields, then opens its attached invitation file
 * with a second account. The file dialog is driven with raw input events from post and type, and
 * inFileDialog uses thread stacks to tell when that dialog is open. Mails are counted before each
 * test so the new one is found at that index.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.views.SpaceView;

/**
 * Inviting people through the web stand-in: to Collaber from the launch pad's status-line link (an address book
 * imported through the stand-in's importer), and to a space by e-mail from the spaces view.
 */
@Tag("osgi")
class InviteTest {

	/** Posts an input event on the UI thread, which the system's file dialog keeps in its own loop. */
	private static void post(Event e) throws InterruptedException {
		// Capacity 1 holds the single result; the wait ends after 10 seconds, and both a timeout
		// (null) and a false result from Display.post fail the test.
		ArrayBlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
		Ui.display().asyncExec(() -> done.add(Ui.display().post(e)));
		if (!Boolean.TRUE.equals(done.poll(10, TimeUnit.SECONDS))) {
			throw new AssertionError("event not posted: " + e);
		}
	}

	/** Types into the focused window (the file dialog is the system's own), as the keyboard does. */
	static void type(String text, int modifier) throws InterruptedException {
		// A non-zero modifier is pressed once before all characters and released after them, as a
		// held key.
		Event mod = new Event();
		mod.type = SWT.KeyDown;
		mod.keyCode = modifier;
		if (modifier != 0) {
			post(mod);
		}
		for (char c : text.toCharArray()) {
			for (int t : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event e = new Event();
				e.type = t;
				e.character = c;
				// Enter and Escape need their key codes as well as the character; other characters
				// go with code 0 and rely on the character alone.
				e.keyCode = c == '\r' ? SWT.CR : c == '\u001b' ? SWT.ESC : 0;
				post(e);
			}
		}
		if (modifier != 0) {
			mod.type = SWT.KeyUp;
			post(mod);
		}
	}

	/** Presses Import Contacts and picks the file in the system's file dialog (Ctrl+L, the path, Enter). */
	private static void chooseFile(Shell dialog, Path file) throws Exception {
		openFileDialog(dialog, "Import Contacts");
		// The sleeps give the location field time to appear and, later, to complete the path
		// before Enter.
		type("l", SWT.CTRL);
		Thread.sleep(500);
		type(file.toString(), 0);
		Thread.sleep(1000); // the location field completes the path first
		type("\r", 0);
	}

	/** Presses the button that opens the system's file dialog; returns once the pointer is on the dialog. */
	static void openFileDialog(Shell dialog, String button) throws Exception {
		// The button's handler stays inside the open file dialog until it closes, so the test goes
		// on and waits for the dialog by its stack frame instead.
		Ui.async(() -> Ui.click(dialog, button));
		Ui.waitUntil(InviteTest::inFileDialog);
		Thread.sleep(1000); // the file dialog is shown: the pointer goes on it
		Event move = new Event();
		move.type = SWT.MouseMove;
		Rectangle r = Ui.sync(dialog::getBounds);
		// The pointer goes to the centre of the given shell's bounds: bounds at x 100 and width
		// 600 give x 400.
		move.x = r.x + r.width / 2;
		move.y = r.y + r.height / 2;
		post(move);
		Thread.sleep(300);
	}

	static boolean inFileDialog() {
		// True while any thread has a FileDialog frame on its stack, as it does while the dialog's
		// open call blocks; every thread's stack is read on each call.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().equals(FileDialog.class.getName()));
	}

	@Test
	void statusLineLinkImportsAnAddressBookAndSendsInvitations() throws Exception {
		Pad.me();
		Path csv = Files.writeString(Files.createTempDirectory("book").resolve("book.csv"),
				"First Name,Last Name,Display Name,Nickname,Primary Email\nAda,Lovelace,Ada Lovelace,,ada@mail.example\n");
		// Mails already present are counted, so the new one is read at this index afterwards; that
		// holds only if the list keeps older mails first.
		int before = FeedbackTest.mails("invite").size();
		Link link = Ui.sync(() -> Ui.find(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), Link.class).stream()
				.filter(l -> l.getText().contains("Invite friends to Collaber")).findFirst().get());
		// The link's handler opens the dialog and keeps it open, so it is not awaited.
		Ui.async(() -> link.notifyListeners(SWT.Selection, new Event()));
		Shell dialog = Ui.waitForShell("Invite to Collaber");
		Table table = Ui.sync(() -> {
			Combo books = Ui.find(dialog, Combo.class).get(0);
			// The entry is picked by its text; if no entry has that text, indexOf returns -1 and
			// select leaves the combo unchanged.
			books.select(books.indexOf("Mozilla Thunderbird (CSV file)"));
			return Ui.find(dialog, Table.class).get(0);
		});
		chooseFile(dialog, csv);
		try {
			Ui.waitUntil(() -> Ui.sync(() -> table.getItemCount() == 1));
		} catch (AssertionError e) {
			type("\u001b", 0); // leaves the file dialog, which would hold the program's UI thread
			throw e;
		}
		Ui.sync(() -> {
			TableItem ada = table.getItem(0);
			// The first three columns hold first name, last name and e-mail from the CSV row.
			assertEquals(List.of("Ada", "Lovelace", "ada@mail.example"), List.of(ada.getText(0), ada.getText(1), ada.getText(2)));
			return Ui.click(dialog, "Select All");
		});
		Ui.async(() -> Ui.click(dialog, "Invite"));
		Shell confirm = Ui.waitForShell("Invite", "Send an invitation to the 1 selected contact(s)?");
		Ui.sync(() -> Ui.click(confirm, "OK"));
		Pad.waitFor(() -> Ui.sync(dialog::isDisposed));
		List<Path> mails = FeedbackTest.mails("invite");
		// Exactly one new invite mail means one invitation for the one selected contact.
		assertEquals(before + 1, mails.size());
		String mail = Files.readString(mails.get(before).resolve("message.txt"));
		// The recipient header pairs the display name with the address.
		assertTrue(mail.startsWith("To: Ada Lovelace <ada@mail.example>\n"), mail);
	}

	@Test
	void spaceViewInvitesByEmailWithTheSpaceInvitationFile() throws Exception {
		IIdentity me = Pad.me();
		ISpace space = me.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), "Invited Space",
				"invited by mail");
		int before = FeedbackTest.mails("invitation").size();
		SpaceView view = Ui.sync(() -> (SpaceView) Pad.page().findView(CollaberUI.ID_SPACE_VIEW));
		// The tree is filled later, so the test waits until a label contains the space name before
		// selecting it.
		Pad.waitFor(() -> Ui.sync(() -> Pad.texts(view.getTreeViewer().getTree().getItems()).stream()
				.anyMatch(l -> l.contains("Invited Space"))));
		MenuItem item = Ui.sync(() -> {
			view.getTreeViewer().setSelection(new StructuredSelection(space));
			Tree tree = view.getTreeViewer().getTree();
			Menu m = tree.getMenu();
			// The context menu's items are read after a Show event sent by hand, since a menu can
			// fill its items when it is shown.
			m.notifyListeners(SWT.Show, new Event());
			return Arrays.stream(m.getItems()).filter(i -> i.getText().replace("&", "").equals("Invite by E-mail...")).findFirst().get();
		});
		Ui.async(() -> {
			// Hide comes before Selection, as when a real menu closes before its item runs;
			// neither is awaited, since the invite dialog then stays open.
			item.getParent().notifyListeners(SWT.Hide, new Event());
			item.notifyListeners(SWT.Selection, new Event());
		});
		Shell dialog = Ui.waitForShell("Invite contact via Email");
		Ui.sync(() -> {
			Ui.find(dialog, Text.class).get(0).setText("zoe@mail.example");
			// The second combo is the role; the first is left as it is.
			Combo role = Ui.find(dialog, Combo.class).get(1);
			role.select(role.indexOf("Participant"));
			Ui.find(dialog, StyledText.class).get(0).setText("Join our space, Zoe.");
			return Ui.click(dialog, "Invite");
		});
		Shell sent = Ui.waitForShell("Invite Contact", "The invitation has been sent.");
		Ui.sync(() -> Ui.click(sent, "OK"));
		List<Path> mails = FeedbackTest.mails("invitation");
		assertEquals(before + 1, mails.size());
		Path mail = mails.get(before);
		String text = Files.readString(mail.resolve("message.txt"));
		// The body must carry the space name, the typed message and a sender address built from
		// the test user.
		assertTrue(text.startsWith("To: zoe@mail.example\nSubject: Invitation to a Collaber space\n"), text);
		assertTrue(text.contains("Space: Invited Space\n") && text.contains("Message content: Join our space, Zoe.\n")
				&& text.contains("Sender Email Address: " + Ui.USER + "@mail.example\n"), text);
		// the attached file is the space's invitation, as another account opens it
		IAccount zoe = CollaberPlugin.getCollaber().createAccount("invitezoe", "invitezoe-pass1", "zoe@mail.example", Pad.RELAY);
		try {
			// A second account opening the attached .csi file shows the attachment is a usable
			// invitation; logoff runs even when the assertion fails.
			assertTrue(zoe.getDefaultIdentity().openInvitationFromFile(mail.resolve("Invited Space.csi").toString()));
		} finally {
			CollaberPlugin.getCollaber().logoff(zoe);
		}
		// Nothing may be left in the working directory under the space's file name; the attachment
		// is read from the mail folder.
		assertFalse(new File("Invited Space.csi").exists(), "invitation file left behind");
	}
}
