/*
 * Chat template that renders each message as author and message spans in an HTML viewer, after
 * smiley replacement. init loads viewer.html and blocks, pumping UI events, until the page is
 * ready, so append should follow init.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.ui.widgets.HTMLViewer;

import java.io.IOException;
import java.net.URL;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class ClassicChatTemplate implements IChatTemplate {

	private HTMLViewer viewer;
	/**
	 * Set by the browser listeners once the page is ready; it ends the wait loop in init.
	 */
	protected boolean intialize;

	@Override
	public void append(String con, String content, Date date) {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class=author>");
		sb.append(con);
		sb.append("</span>: <span class=message>");
		sb.append(content);
		sb.append("</span>");
		// Smiley replacement runs on the whole assembled fragment, author included.
		String html = viewer.replaceSmilies(sb.toString());
		viewer.appendHTML(html);
	}

	@Override
	public void init(HTMLViewer viewer) {
		this.viewer = viewer;
		Bundle bundle = Platform
		                .getBundle("de.spiritlink.richhtml4eclipse");
		String file = "viewer.html";
		Path path = new Path("viewer/");

		URL findURL = FileLocator.find(bundle, path, null);
		URL url = null;
		try {
			url = FileLocator.toFileURL(findURL); // a page in the jar cannot be shown
		} catch (IOException e) {
			e.printStackTrace();
		}

		viewer.getBrowser().addStatusTextListener(new StatusTextListener() {

			@Override
			public void changed(StatusTextEvent event) {
				// The page signals readiness through status text, either oninit or Done.
				if (event.text.equals("oninit") || event.text.equals("Done")) {
					intialize = true;
				}
			}
		});

		// WebKit reports no status text for window.status: the loaded page ends the wait as well
		viewer.getBrowser().addProgressListener(ProgressListener.completedAdapter(e -> intialize = true));
		viewer.getBrowser().setUrl(url.toString() + file);
		Display display = viewer.getDisplay();
		// Runs on the display's thread; readAndDispatch lets the page load, an idle pass sleeps
		// one second, and disposal also ends the wait.
		while (!intialize && !display.isDisposed()) {
			boolean ret = display.readAndDispatch();
			if (!ret) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
