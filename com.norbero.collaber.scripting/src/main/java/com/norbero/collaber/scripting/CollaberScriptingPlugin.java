/*
 * Plugin activator that keeps the running instance in a static field and constructs a ScriptServer
 * when it is instantiated. Once the bundle starts it registers the script adapters, and it hands
 * out one ScriptRunner that is created on the first request.
 */
package com.norbero.collaber.scripting;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CollaberScriptingPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.norbero.collaber.scripting";

	// The shared instance
	private static CollaberScriptingPlugin plugin;
	private static ScriptRunner scriptRunner;

	/**
	 * The constructor
	 */
	public CollaberScriptingPlugin() {
		plugin = this;
		new ScriptServer();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ScriptAdapterFactory.registerAdapters();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins.
		plugin = null;
		super.stop(context);
	}

	public static CollaberScriptingPlugin getDefault() {
		return plugin;
	}

	public static ScriptRunner getScriptRunner() {
		// Created lazily on the calling thread, which is where the runner's Rhino Context is
		// entered; every later call returns the same runner.
		if (scriptRunner == null) {
			scriptRunner = new ScriptRunner();
		}
		return scriptRunner;
	}

}
