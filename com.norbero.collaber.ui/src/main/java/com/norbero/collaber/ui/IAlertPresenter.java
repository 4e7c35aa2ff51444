/*
 * Describes how alerts of one category are presented: their image, text and tooltip, and the named
 * commands a user can run on them.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IAlert;

import org.eclipse.swt.graphics.Image;

public interface IAlertPresenter {
	String getCategory();

	String getDescription();

	Image getAlertImage(IAlert alert);

	String getAlertDescription(IAlert alert);

	boolean isAutoRemove();

	String[] getCommands(IAlert alert);

	boolean run(IAlert alert, String command);

	String getAlertToolTip(IAlert alert);

	boolean run(IAlert alert);
}
