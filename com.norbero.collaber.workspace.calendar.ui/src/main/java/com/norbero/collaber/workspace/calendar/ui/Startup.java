package com.norbero.collaber.workspace.calendar.ui;

import org.eclipse.ui.IStartup;

/**
 * Starts the bundle with the workbench, so its adapters (declared in plugin.xml, loaded only from
 * an active bundle) serve the calendar tools from the first view on.
 */
public class Startup implements IStartup {

	/**
	 * Needs no body: being called has already started the bundle.
	 */
	@Override
	public void earlyStartup() {
	}
}
