package com.norbero.collaber.workspace.weblinks.ui;

import org.eclipse.ui.IStartup;

/**
 * Early startup hook: it activates the bundle, so the adapter factories of plugin.xml answer
 * getAdapter calls that do not load bundles themselves.
 */
public class Startup implements IStartup {
	/**
	 * Nothing to do here; the bundle is activated when this class is loaded.
	 */
	@Override
	public void earlyStartup() {
	}

}
