/*
 * Registers with the workbench's early startup; the constructor and earlyStartup do nothing.
 */
package com.norbero.collaber.workspace.polls.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	public Startup() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {

	}

}
