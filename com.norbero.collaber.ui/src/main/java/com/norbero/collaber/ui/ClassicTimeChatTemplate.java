/*
 * Chat template that renders each message as author and message spans, followed on a new line by a
 * timestamp, after smiley replacement. init loads viewer.html and blocks, pumping UI events, until
 * the page is ready; append relies on the viewer it stores.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.ui.widgets.HTMLViewer;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class ClassicTimeChatTemplate implements IChatTemplate {

	private HTMLViewer viewer;
	protected boolean intialize;

	@Override
	public void append(String contact, String content, Date date) {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class=author>");
		sb.append(contact);
		sb.append("</span>:");
		sb.append("<span class=message>");
		sb.append(content);
		sb.append("</span>");
		sb.append("<br>");
		sb.append("<span class=message>");
		Calendar c = Calendar.getInstance();
		// The cut-off is exactly 24 hours before now.
		c.add(Calendar.DAY_OF_MONTH, -1);

		// Messages newer than the cut-off show only the time, older ones only the date: at noon, a
		// message from 9:00 the same morning shows its time, and one from two days earlier shows
		// its date.
		if (date.compareTo(c.getTime()) > 0) {
			sb.append(MessageFormat.format("{0,time}", date));
		} else {
			sb.append(MessageFormat.format("{0,date}", date));
		}
		sb.append("</span>");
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
				// Only oninit is accepted as readiness status text here, not Done.
				if (event.text.equals("oninit")) {
					intialize = true;
				}
			}
		});

		// WebKit reports no status text for window.status: the loaded page ends the wait as well
		viewer.getBrowser().addProgressListener(ProgressListener.completedAdapter(e -> intialize = true));
		viewer.getBrowser().setUrl(url.toString() + file);
		Display display = viewer.getDisplay();
		// Must run on the display's thread; when no event is pending the loop sleeps one second,
		// and it also stops if the display is disposed.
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
