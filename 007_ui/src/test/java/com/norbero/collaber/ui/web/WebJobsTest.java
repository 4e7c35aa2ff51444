package com.norbero.collaber.ui.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.CollaberStartupDialog;
import com.norbero.collaber.ui.CollaberUIStartup;
import com.norbero.collaber.ui.actions.FeedBackAction;
import com.norbero.collaber.ui.internal.dialogs.InviteEmailContactDialog;
import com.norbero.collaber.ui.tests.Ui;

/** The jobs of the main UI that go through the vendor's web services (the web stand-in, reached as http proxy). */
@Tag("osgi")
class WebJobsTest {

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** The browsers of the open news windows. */
	static List<Browser> browsers() {
		return Ui.sync(() -> {
			List<Browser> list = new ArrayList<>();
			for (Shell s : Ui.display().getShells()) {
				if (!s.isDisposed() && s.isVisible() && s.getData() instanceof CollaberStartupDialog) {
					list.addAll(Ui.find(s, Browser.class));
				}
			}
			return list;
		});
	}

	@Test
	void startupNewsIsShownOnceForANewNumber() throws Exception {
		Ui.launchPad();
		Path news = Files.createDirectories(Web.data().resolve("news"));
		Files.writeString(news.resolve("message.html"), "<html><body>Collaber news 7</body></html>");
		Files.writeString(news.resolve("messageno.txt"), "7\n");
		new CollaberUIStartup().earlyStartup(); // as the workbench runs it at start
		Ui.waitUntil(() -> !browsers().isEmpty());
		assertEquals("http://www.vendor.example/users/message.php", Ui.sync(() -> browsers().get(0).getUrl()));
		assertEquals("7", CollaberUIPlugin.getDefault().getPluginPreferences().getString("messageno"));
		Ui.sync(() -> {
			browsers().get(0).getShell().close();
			return null;
		});
		new CollaberUIStartup().earlyStartup(); // the same number again: nothing new to show
		Thread.sleep(3000);
		assertTrue(browsers().isEmpty(), "news shown twice");
	}

	/** Opens Send Feedback from the window's action, fills it in and sends it; returns the mail kept. */
	static Path sendFeedback(String category, String description, String details) throws Exception {
		int before = Web.mails("feedback").size();
		Ui.sync(() -> {
			new FeedBackAction().run(window());
			return null;
		});
		Shell dialog = Ui.waitForShell("Send Feedback or Report a Problem");
		Ui.sync(() -> {
			Combo type = Ui.find(dialog, Combo.class).get(0);
			type.select(type.indexOf(category));
			type.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			Ui.find(dialog, Text.class).get(1).setText(description);
			Ui.find(dialog, StyledText.class).get(0).setText(details);
			return Ui.click(dialog, "Send");
		});
		Shell done = Web.waitForMessage("Feedback", "Thank you. Your feedback has been sent.");
		Ui.sync(() -> Ui.click(done, "OK"));
		List<Path> mails = Web.mails("feedback");
		assertEquals(before + 1, mails.size());
		return mails.get(mails.size() - 1);
	}

	@Test
	void feedbackAndProblemReportWithTheZippedLogAreSent() throws Exception {
		Ui.launchPad();
		Path feedback = sendFeedback("Feedback", "Nice program", "The spaces are handy.");
		String plain = Files.readString(feedback.resolve("message.txt"));
		assertTrue(plain.contains("Category: Feedback\n") && plain.contains("Description: Nice program\n"), plain);
		assertFalse(plain.contains("Attachment:"), plain);

		Path mail = sendFeedback("Report a Problem", "Crash on start", "It stopped when I opened a space.");
		String text = Files.readString(mail.resolve("message.txt"));
		assertTrue(text.startsWith("To: feedback@mailer.example\nSubject: Collaber FeedBack\n"), text);
		assertTrue(text.contains("Category: Report a Problem\n"), text);
		assertTrue(text.contains("Description: Crash on start\n"), text);
		assertTrue(text.contains("Details: It stopped when I opened a space.\n"), text);
		try (ZipFile zip = new ZipFile(mail.resolve("log.zip").toFile())) {
			assertTrue(zip.stream().anyMatch(e -> e.getName().matches("Collaber.+\\.log")), "no Collaber log in the zip");
		}
		assertFalse(new File("log.zip").exists(), "zip left behind");
	}

	@Test
	void spaceInvitationIsSentByMailWithItsFile() throws Exception {
		IAccount acc = Ui.launchPad();
		ISpace space = acc.getDefaultIdentity().createSpace(
				CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), "Mailed Space", "invited by mail");
		int before = Web.mails("invitation").size();
		// as the members view's Go does with e-mail addresses typed in
		Ui.sync(() -> {
			InviteEmailContactDialog d = new InviteEmailContactDialog(window().getShell(), acc.getDefaultIdentity(),
					new StructuredSelection(space), new String[] { "zoe@mail.example" });
			d.open();
			return null;
		});
		Shell dialog = Ui.waitForShell("Invite contact via Email");
		Ui.sync(() -> {
			Combo role = Ui.find(dialog, Combo.class).get(1);
			role.select(role.indexOf("Participant"));
			Ui.find(dialog, StyledText.class).get(0).setText("Join our space, Zoe.");
			return Ui.click(dialog, "Invite");
		});
		Ui.waitUntil(() -> Ui.sync(() -> dialog.isDisposed()));
		List<Path> mails = Web.mails("invitation");
		assertEquals(before + 1, mails.size());
		Path mail = mails.get(mails.size() - 1);
		String text = Files.readString(mail.resolve("message.txt"));
		assertTrue(text.startsWith("To: zoe@mail.example\nSubject: Invitation to a Collaber space\n"), text);
		assertTrue(text.contains("Space: Mailed Space\n") && text.contains("Message content: Join our space, Zoe.\n"), text);
		assertTrue(text.contains("Sender Email Address: " + Ui.USER + "@mail.example\n"), text);
		// the attached file is the space's invitation, as another account opens it
		IAccount zoe = CollaberPlugin.getCollaber().createAccount("mailzoe", "mailzoe-pass1", "zoe@mail.example",
				"relay.relay-vendor.example");
		try {
			assertTrue(zoe.getDefaultIdentity().openInvitationFromFile(mail.resolve("Mailed Space.csi").toString()));
		} finally {
			CollaberPlugin.getCollaber().logoff(zoe);
		}
		assertFalse(new File("Mailed Space.csi").exists(), "invitation file left behind");
	}
}
