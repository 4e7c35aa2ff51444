/*
 * Implements the workbench early-startup hook with an empty body.
 */
package com.norbero.collaber.workspace.wiki.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	public void earlyStartup() {
	}

}
