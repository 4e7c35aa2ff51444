package com.norbero.collaber.workspace.sharedfolder.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the shared folder UI plug-in. Its preference store holds the filter settings
 * read by CustomFilterSettings.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * Set in start and cleared in stop before the bundle stops, so getDefault returns null outside
	 * the plug-in's active life.
	 */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
