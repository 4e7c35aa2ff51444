package com.norbero.collaber.workspace.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the workspace UI plug-in: registers the workspace adapters (UI, workbench and
 * script) when the bundle starts.
 */
public class Activator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		WorkSpaceAdapterFactory.registerAdapters();
	}
}
