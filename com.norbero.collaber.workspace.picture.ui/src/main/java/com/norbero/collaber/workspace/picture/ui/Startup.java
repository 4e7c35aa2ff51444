package com.norbero.collaber.workspace.picture.ui;

import org.eclipse.ui.IStartup;

/**
 * Early startup hook of the plugin; it currently performs no actions.
 * 
 */
public class Startup implements IStartup {

	/*
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {

	}

}
