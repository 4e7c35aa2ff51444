/*
 * Hooks workbench early startup, but the callback body is empty.
 */
package com.norbero.collaber.workspace.database.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
