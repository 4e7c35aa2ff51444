/*
 * Early-startup hook for the workbench; earlyStartup deliberately performs no work.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import org.eclipse.ui.IStartup;

public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
	}

}
