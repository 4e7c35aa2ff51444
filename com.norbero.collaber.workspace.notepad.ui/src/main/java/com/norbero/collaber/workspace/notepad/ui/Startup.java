/*
 * Implements the workbench early-startup hook; earlyStartup performs no work.
 */
package com.norbero.collaber.workspace.notepad.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {
	@Override
	public void earlyStartup() {
	}

}
