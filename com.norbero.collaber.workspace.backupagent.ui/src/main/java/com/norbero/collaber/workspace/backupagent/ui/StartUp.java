/*
 * Registers an early startup hook whose earlyStartup method does nothing.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.ui.IStartup;

public class StartUp implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
