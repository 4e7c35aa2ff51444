package com.norbero.collaber.ui.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.CollaberStartupDialog;
import com.norbero.collaber.ui.CollaberUIStartup;
import com.norbero.collaber.ui.tests.Ui;

/** The start-up news from the vendor's web service (the web stand-in, reached as http proxy). */
@Tag("osgi")
class WebJobsTest {

	/** The browsers of the open news windows. */
	static List<Browser> browsers() {
		return Ui.sync(() -> {
			List<Browser> list = new ArrayList<>();
			for (Shell s : Ui.display().getShells()) {
				// Only live, visible shells holding the start-up dialog count, so a closed news
				// window drops out of the list at once.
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
		// The shown number is kept in the plugin preferences, and the second start compares
		// against it.
		assertEquals("7", CollaberUIPlugin.getDefault().getPluginPreferences().getString("messageno"));
		Ui.sync(() -> {
			browsers().get(0).getShell().close();
			return null;
		});
		new CollaberUIStartup().earlyStartup(); // the same number again: nothing new to show
		// There is no window to wait for, so a fixed pause has to pass before checking that none
		// opened.
		Thread.sleep(3000);
		assertTrue(browsers().isEmpty(), "news shown twice");
	}
}
