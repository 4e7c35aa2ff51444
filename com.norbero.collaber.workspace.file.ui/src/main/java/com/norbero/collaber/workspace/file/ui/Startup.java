/*
 * Workbench early-startup hook whose earlyStartup does nothing.
 */
package com.norbero.collaber.workspace.file.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
