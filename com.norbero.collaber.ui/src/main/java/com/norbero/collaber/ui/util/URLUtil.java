package com.norbero.collaber.ui.util;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class URLUtil {

	/**
	 * Opens the URL in the external browser; before the workbench runs (e.g. in the relay
	 * activation wizard) through the program registered for it.
	 */
	public static void openURL(URL url) throws PartInitException {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
		} else {
			// Needs no workbench. The boolean result is ignored, so a URL with no registered
			// program opens nothing and throws nothing.
			Program.launch(url.toExternalForm());
		}
	}
}
