/*
 * Early-startup hook whose earlyStartup method does nothing.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
