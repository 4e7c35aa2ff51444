package com.norbero.collaber.ui.web;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.norbero.collaber.ui.tests.Ui;

/** What the web stand-in kept, and the program's message dialogs, for the tests of the web jobs. */
final class Web {
	private Web() {
	}

	/** The stand-in's data folder: the harness starts it next to the program's Collaber home. */
	static Path data() {
		return Path.of(System.getProperty("user.home")).resolveSibling("web-data");
	}

	/** The mails of one kind (feedback, invitation, invite) the stand-in kept, oldest first. */
	static List<Path> mails(String kind) throws Exception {
		Path outbox = data().resolve("outbox");
		if (!Files.isDirectory(outbox)) {
			return List.of();
		}
		try (Stream<Path> s = Files.list(outbox)) {
			return s.filter(p -> p.getFileName().toString().endsWith("-" + kind)).sorted().toList();
		}
	}

	/** Waits for a visible shell with this title that shows a label with this text (a message dialog). */
	static Shell waitForMessage(String title, String message) throws InterruptedException {
		AtomicReference<Shell> found = new AtomicReference<>();
		Ui.waitUntil(() -> Ui.sync(() -> {
			for (Shell s : Ui.display().getShells()) {
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())
						&& Ui.find(s, Label.class).stream().anyMatch(l -> l.getText().equals(message))) {
					found.set(s);
				}
			}
			return found.get() != null;
		}));
		return found.get();
	}
}
