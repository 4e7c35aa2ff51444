/*
 * Default alert presenter: subclasses override only what they need, and otherwise alerts have no
 * image or commands, count as handled and remove themselves.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IAlert;

import org.eclipse.swt.graphics.Image;

public abstract class AbstractAlertPresenter implements IAlertPresenter {
	
	private final String[] EMPTY = new String[0];
	
	public boolean run(IAlert a, String actionId) {
		return run(a);
	}

	public boolean run(IAlert a) {
		return true;
	}
	
	public Image getAlertImage(IAlert alert) {
		return null;
	}
	
	public String[] getCommands(IAlert a) {
		return EMPTY;
	}

	public boolean isAutoRemove() {
		return true;
	}

}
