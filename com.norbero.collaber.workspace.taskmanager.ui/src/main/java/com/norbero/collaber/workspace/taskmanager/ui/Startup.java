/*
 * Provides a workbench early-startup hook that performs no work.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
