package com.norbero.collaber.ui.web;

import java.nio.file.Path;

/** Where the web stand-in keeps what it was sent, for the tests of the web jobs. */
final class Web {
	private Web() {
	}

	/** The stand-in's data folder: the harness starts it next to the program's Collaber home. */
	static Path data() {
		// resolveSibling keeps the parent of user.home, so web-data sits beside that folder, not
		// inside it.
		return Path.of(System.getProperty("user.home")).resolveSibling("web-data");
	}
}
