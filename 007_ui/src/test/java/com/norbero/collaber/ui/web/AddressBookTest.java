package com.norbero.collaber.ui.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.internal.dialogs.InviteToCollaberDialog;
import com.norbero.collaber.ui.tests.Ui;

/** Invite to Collaber: an address book file imported through the web importer, then invitations sent. */
@Tag("osgi")
class AddressBookTest {

	/** Posts an input event on the UI thread, which the system's file dialog keeps in its own loop. */
	static void post(Event e) throws InterruptedException {
		java.util.concurrent.ArrayBlockingQueue<Boolean> done = new java.util.concurrent.ArrayBlockingQueue<>(1);
		Ui.display().asyncExec(() -> done.add(Ui.display().post(e)));
		if (!Boolean.TRUE.equals(done.poll(10, java.util.concurrent.TimeUnit.SECONDS))) {
			throw new AssertionError("event not posted: " + e);
		}
	}

	/** Types into the focused window (the file dialog is the system's own), as the keyboard does. */
	static void type(String text) throws InterruptedException {
		for (char c : text.toCharArray()) {
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event e = new Event();
				e.type = type;
				e.character = c;
				e.keyCode = c == '\r' ? SWT.CR : 0;
				post(e);
			}
		}
	}

	/** Chooses the address book type, presses Import and picks the file in the file dialog. */
	static void importBook(Shell dialog, String type, Path file) throws Exception {
		Ui.sync(() -> {
			Combo books = Ui.find(dialog, Combo.class).get(0);
			books.select(books.indexOf(type));
			return null;
		});
		int rows = Ui.sync(() -> Ui.find(dialog, Table.class).get(0).getItemCount());
		Ui.async(() -> Ui.click(dialog, "Import Contacts"));
		Ui.waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().equals(FileDialog.class.getName())));
		Thread.sleep(1000); // the file dialog is shown: the pointer goes on it
		Event move = new Event();
		move.type = SWT.MouseMove;
		org.eclipse.swt.graphics.Rectangle r = Ui.sync(() -> dialog.getBounds());
		move.x = r.x + r.width / 2;
		move.y = r.y + r.height / 2;
		post(move);
		Thread.sleep(300);
		Event ctrl = new Event(); // Ctrl+L: the location field
		ctrl.type = SWT.KeyDown;
		ctrl.keyCode = SWT.CTRL;
		post(ctrl);
		type("l");
		ctrl.type = SWT.KeyUp;
		post(ctrl);
		Thread.sleep(500);
		type(file.toString());
		Thread.sleep(500);
		type("\r");
		try {
			Ui.waitUntil(() -> Ui.sync(() -> Ui.find(dialog, Table.class).get(0).getItemCount() > rows));
		} catch (AssertionError e) {
			type("\u001b"); // leaves the file dialog, which would hold the program's UI thread
			throw e;
		}
	}

	@Test
	void csvAndLdifAddressBooksAreImportedAndInvited() throws Exception {
		Ui.launchPad();
		Path dir = Files.createTempDirectory("book");
		Path csv = Files.writeString(dir.resolve("book.csv"), "First Name,Last Name,Display Name,Nickname,Primary Email\n"
				+ "Ada,Lovelace,Ada Lovelace,,ada@mail.example\n");
		Path ldif = Files.writeString(dir.resolve("book.ldif"), "dn: cn=Alan Turing,mail=alan@mail.example\n"
				+ "objectclass: person\ncn: Alan Turing\ngivenName: Alan\nsn: Turing\nmail: alan@mail.example\n\n");
		int before = Web.mails("invite").size();
		Ui.sync(() -> {
			InviteToCollaberDialog d = new InviteToCollaberDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
			d.setBlockOnOpen(false);
			return d.open();
		});
		Shell dialog = Ui.waitForShell("Invite to Collaber");
		importBook(dialog, "Mozilla Thunderbird (CSV file)", csv);
		importBook(dialog, "Mozilla Thunderbird (LDIF file)", ldif);
		Ui.sync(() -> {
			TableItem[] items = Ui.find(dialog, Table.class).get(0).getItems();
			assertEquals(2, items.length);
			assertEquals(List.of("Ada", "Lovelace", "ada@mail.example"), List.of(items[0].getText(0), items[0].getText(1), items[0].getText(2)));
			assertEquals(List.of("Alan", "Turing", "alan@mail.example"), List.of(items[1].getText(0), items[1].getText(1), items[1].getText(2)));
			return Ui.click(dialog, "Select All");
		});
		Ui.async(() -> Ui.click(dialog, "Invite"));
		Shell confirm = Web.waitForMessage("Invite", "Send an invitation to the 2 selected contact(s)?");
		Ui.sync(() -> Ui.click(confirm, "OK"));
		Ui.waitUntil(() -> Ui.sync(() -> dialog.isDisposed()));
		List<Path> mails = Web.mails("invite");
		assertEquals(before + 2, mails.size());
		String ada = Files.readString(mails.get(before).resolve("message.txt"));
		assertTrue(ada.startsWith("To: Ada Lovelace <ada@mail.example>\n"), ada);
		assertTrue(Files.readString(mails.get(before + 1).resolve("message.txt")).startsWith("To: Alan Turing <alan@mail.example>\n"));
	}
}
