package com.norbero.collaber;

import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.internal.core.Collaber;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the core bundle. It holds the one Collaber object.
 */
public class CollaberPlugin extends Plugin {
	/**
	 * Set by the constructor when the framework creates the activator.
	 */
	private static CollaberPlugin plugin;
	private static Collaber collaber;
	private BundleContext context;

	public CollaberPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		this.context = null;
		super.stop(context);
	}

	public static CollaberPlugin getDefault() {
		return plugin;
	}

	/**
	 * @return the Collaber object, created and initialised on first use (it
	 *         needs the Eclipse workspace, so a -data location)
	 */
	public static synchronized ICollaber getCollaber() {
		// Lazy creation under the class lock. The field is assigned only after init returns, so no
		// caller sees a half-initialised object, and an exception in init leaves it null for the
		// next call.
		if (collaber == null) {
			Collaber c = new Collaber();
			c.init();
			collaber = c;
		}
		return collaber;
	}

	public BundleContext getContext() {
		return context;
	}
}
