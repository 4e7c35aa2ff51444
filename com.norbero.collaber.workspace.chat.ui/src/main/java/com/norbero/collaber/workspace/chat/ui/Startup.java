/*
 * Early-startup hook whose earlyStartup method runs no code.
 */
package com.norbero.collaber.workspace.chat.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
	}
}
