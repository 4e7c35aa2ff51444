package com.norbero.collaber.workspace.toolfilter;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the tool filter plug-in: registers the adapters of the tag and date elements
 * when the bundle starts.
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * The superclass is started first, as AbstractUIPlugin needs; the tag and date adapters are
	 * then registered on every start of the bundle.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ToolFilterAdapterFactory.registerAdapters();
	}
}
