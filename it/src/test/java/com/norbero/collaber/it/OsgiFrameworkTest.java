/*
 * Starts the assembled program once for the class without running its application. It checks that
 * every installed bundle resolves and starts transiently, and that each class file in the
 * project's own bundles loads through its bundle. Problems are collected rather than thrown, so
 * one assertion lists all of them.
 */
package com.norbero.collaber.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.FrameworkWiring;

/** The assembled program's bundles resolve, and every class of the project's bundles loads through its bundle. */
class OsgiFrameworkTest {
	static BundleContext ctx;

	@BeforeAll
	static void start() throws Exception {
		EclipseStarter.setInitialProperties(Osgi.props("framework", false));
		ctx = EclipseStarter.startup(new String[] { "-consoleLog" }, null);
	}

	@AfterAll
	static void stop() throws Exception {
		EclipseStarter.shutdown();
	}

	@Test
	void allBundlesResolve() {
		// resolveBundles(null) tries to resolve every unresolved bundle; one still INSTALLED
		// afterwards did not resolve, and start reports the reason in its exception.
		ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		List<String> problems = new ArrayList<>();
		for (Bundle b : ctx.getBundles()) {
			if (b.getState() == Bundle.INSTALLED) {
				try {
					// START_TRANSIENT starts the bundle without recording it as persistently
					// started.
					b.start(Bundle.START_TRANSIENT);
				} catch (BundleException e) {
					problems.add(b.getSymbolicName() + ": " + e.getMessage());
				}
			}
		}
		assertEquals(List.of(), problems);
	}

	@Test
	void ownClassesLoadInsideOsgi() {
		List<String> problems = new ArrayList<>();
		int loaded = 0;
		for (Bundle b : ctx.getBundles()) {
			String name = b.getSymbolicName();
			// Only bundles with one of the two name prefixes are checked; bundles without a
			// symbolic name are skipped.
			if (name == null || !(name.startsWith("com.norbero.") || name.startsWith("de.spiritlink."))) {
				continue;
			}
			for (Enumeration<URL> e = b.findEntries("/", "*.class", true); e != null && e.hasMoreElements();) {
				String path = e.nextElement().getPath();
				// "/a/B.class" becomes "a.B" by dropping the leading slash and the six characters
				// of ".class"; nested classes are included here.
				String cls = path.substring(1, path.length() - 6).replace('/', '.');
				try {
					b.loadClass(cls);
					loaded++;
				} catch (Throwable t) {
					problems.add(name + ": " + cls + ": " + t);
				}
			}
		}
		assertEquals(List.of(), problems);
		// Guards against a scan that found no class at all and so proved nothing.
		assertTrue(loaded > 0, "no project classes found");
	}
}
