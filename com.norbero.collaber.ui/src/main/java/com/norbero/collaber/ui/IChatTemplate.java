/*
 * Contract for rendering chat messages, with sender and time, into an HTML viewer.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.ui.widgets.HTMLViewer;

import java.util.Date;

public interface IChatTemplate {
	void init(HTMLViewer browser);

	void append(String from, String msg, Date time);

}
