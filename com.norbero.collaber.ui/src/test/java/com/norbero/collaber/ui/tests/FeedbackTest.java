/*
 * Sends one feedback and one problem report through the Help menu's dialog, then checks the mails
 * kept in a web-data/outbox directory beside the user home. send counts the feedback mails
 * beforehand, waits for the thank-you box and for the dialog to be disposed, then expects exactly
 * one new mail and returns its directory. The test reads message.txt from that directory and, for
 * the report, log.zip.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Help, Send Feedback or Report a Problem: the web stand-in receives the feedback and the report with its logs. */
@Tag("osgi")
class FeedbackTest {

	/** The mails of one kind the web stand-in kept (it runs next to the program's Collaber home), oldest first. */
	static List<Path> mails(String kind) throws Exception {
		// resolveSibling places the outbox next to user.home, e.g. /x/home gives
		// /x/web-data/outbox; a missing directory counts as no mails.
		Path outbox = Path.of(System.getProperty("user.home")).resolveSibling("web-data").resolve("outbox");
		if (!Files.isDirectory(outbox)) {
			return List.of();
		}
		try (Stream<Path> s = Files.list(outbox)) {
			// Entries whose names end in "-" plus the kind are kept and sorted by file name, and
			// that name order is the order returned.
			return s.filter(p -> p.getFileName().toString().endsWith("-" + kind)).sorted().toList();
		}
	}

	/** Chooses the Help menu's item, fills the dialog in, sends it; returns the text of the mail kept. */
	private static Path send(String category, String description, String details) throws Exception {
		int before = mails("feedback").size();
		IAction feedback = Pad.menuAction("Send Feedback or Report a Problem");
		Ui.async(feedback::run);
		Shell dialog = Ui.waitForShell("Send Feedback or Report a Problem");
		Ui.sync(() -> {
			Combo type = Ui.find(dialog, Combo.class).get(0);
			type.select(type.indexOf(category));
			type.notifyListeners(SWT.Selection, new Event());
			// The description goes into the second Text and the details into the first StyledText.
			Ui.find(dialog, Text.class).get(1).setText(description);
			Ui.find(dialog, StyledText.class).get(0).setText(details);
			return Ui.click(dialog, "Send");
		});
		Shell done = Ui.waitForShell("Feedback", "Thank you. Your feedback has been sent.");
		Ui.sync(() -> Ui.click(done, "OK"));
		Pad.waitFor(() -> Ui.sync(dialog::isDisposed));
		List<Path> mails = mails("feedback");
		// Exactly one new mail must appear, and in name order the new one is expected at index
		// before, after all the older ones.
		assertEquals(before + 1, mails.size());
		return mails.get(before);
	}

	@Test
	void feedbackAndProblemReportWithZippedLogsReachTheStandIn() throws Exception {
		Pad.me();
		String plain = Files.readString(send("Feedback", "Nice program", "The spaces are handy.").resolve("message.txt"));
		assertTrue(plain.startsWith("To: feedback@mailer.example\nSubject: Collaber FeedBack\n"), plain);
		assertTrue(plain.contains("Category: Feedback\n") && plain.contains("Description: Nice program\n")
				&& plain.contains("Email Address: " + Ui.USER + "@mail.example\n"), plain);
		// Plain feedback has no attachment, while the report is expected to come with log.zip.
		assertFalse(plain.contains("Attachment:"), plain);

		Path report = send("Report a Problem", "Crash on start", "It stopped when I opened a space.");
		String text = Files.readString(report.resolve("message.txt"));
		assertTrue(text.contains("Category: Report a Problem\n") && text.contains("Description: Crash on start\n")
				&& text.contains("Details: It stopped when I opened a space.\n"), text);
		try (ZipFile zip = new ZipFile(report.resolve("log.zip").toFile())) {
			// The zip must contain an entry whose name starts with Collaber and ends in .log, e.g.
			// Collaber-1.log.
			assertTrue(zip.stream().anyMatch(e -> e.getName().matches("Collaber.+\\.log")), "no Collaber log in the zip");
		}
		// No log.zip may remain in the working directory after sending.
		assertFalse(new File("log.zip").exists(), "zip left behind");
	}
}
