package com.norbero.collaber.it;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.ClassNameFilter;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.opentest4j.AssertionFailedError;
import org.opentest4j.TestAbortedException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Runs the @Tag("osgi") tests of every bundle inside the started program: each module's target/test-classes
 * that holds a fragment manifest is attached to its bundle, so the tests call the project's classes directly.
 */
class InsideOsgiTest {

	@TestFactory
	Stream<DynamicTest> osgiTests() throws Exception {
		List<Path> dirs;
		// Every child of project.root (the parent directory by default) contributes its
		// target/test-classes if that holds a manifest; sorting gives a stable order.
		try (Stream<Path> s = Files.list(Path.of(System.getProperty("project.root", "..")))) {
			dirs = s.map(d -> d.resolve("target/test-classes").toAbsolutePath().normalize())
					.filter(d -> Files.exists(d.resolve("META-INF/MANIFEST.MF"))).sorted().toList();
		}
		Map<String, String> p = Osgi.props("inside", false);
		p.put("osgi.bundles", p.get("osgi.bundles")
				+ dirs.stream().map(d -> ",reference:" + d.toUri()).collect(Collectors.joining()));
		// The application parent loader and boot delegation for the JUnit packages let the test
		// classes use the same JUnit classes as the launcher here, so annotations and assertion
		// errors are recognised across the boundary.
		p.put("org.osgi.framework.bundle.parent", "app");
		p.put("org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*");
		EclipseStarter.setInitialProperties(p);
		Path root = Path.of(System.getProperty("project.root", ".."));
		List<Process> stubs = List.of(stub(root, "relay", "-Drelay.port=7689"),
				stub(root, "web", "-Dcollaber.web.data=" + Osgi.WORK.resolve("inside/web-data")));
		BundleContext ctx = EclipseStarter.startup(new String[] { "-consoleLog" }, null);
		Recorder rec = new Recorder();
		try {
			// the program starts first, as for the user: loading the tests' classes starts their bundles
			for (Bundle b : ctx.getBundles()) {
				// Only with a display set, and only for the ui bundle, is launchPad called by
				// reflection; an exception it throws is printed and the run goes on.
				if (System.getenv("DISPLAY") != null && "com.norbero.collaber.ui".equals(b.getSymbolicName())) {
					try {
						b.loadClass("com.norbero.collaber.ui.tests.Ui").getMethod("launchPad").invoke(null);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace(); // the tests of the program's windows report it
					}
				}
			}
			List<DiscoverySelector> classes = new ArrayList<>();
			for (Bundle b : ctx.getBundles()) {
				// Locations read "initial@reference:file:" plus a path; stripping the prefix and
				// resolving against APP gives a path comparable with the entries of dirs.
				Path loc = Osgi.APP.resolve(b.getLocation().replaceFirst("^initial@reference:file:", "")).normalize();
				if (!dirs.contains(loc)) {
					continue;
				}
				BundleWiring w = b.adapt(BundleWiring.class);
				// adapt returns no wiring for an unresolved bundle, so a fragment that failed to
				// attach stops the run here.
				if (w == null) {
					throw new IllegalStateException("test fragment not resolved: " + b.getLocation());
				}
				// Classes are loaded through the fragment's host, so they share the host's class
				// loader and reach its package-private members.
				Bundle host = w.getRequiredWires(HostNamespace.HOST_NAMESPACE).get(0).getProvider().getBundle();
				for (Enumeration<URL> e = b.findEntries("/", "*.class", true); e != null && e.hasMoreElements();) {
					// An entry such as "/a/b/C.class" becomes "a.b.C"; names with $ are skipped
					// because the launcher finds nested classes through their enclosing class.
					String cls = e.nextElement().getPath().substring(1).replace(".class", "").replace('/', '.');
					if (!cls.contains("$")) {
						classes.add(selectClass(host.loadClass(cls)));
					}
				}
			}
			// The inner.tests property narrows the run by class-name pattern and matches every
			// class by default.
			LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(classes)
					.filters(TagFilter.includeTags("osgi"),
							ClassNameFilter.includeClassNamePatterns(System.getProperty("inner.tests", ".*")))
					.build(), rec);
		} finally {
			// a test that started the program's workbench leaves how to close it
			Object closer = System.getProperties().get("collaber.test.closer");
			// The closer is run and given two seconds before the framework shuts down.
			if (closer instanceof Runnable) {
				((Runnable) closer).run();
				Thread.sleep(2000);
			}
			EclipseStarter.shutdown();
			stubs.forEach(Process::destroy);
		}
		// An empty result means no tagged test was found, which is treated as an error rather than
		// a silent pass.
		if (rec.results.isEmpty()) {
			throw new IllegalStateException("no @Tag(\"osgi\") tests found in " + dirs);
		}
		return rec.results.entrySet().stream().map(r -> DynamicTest.dynamicTest(r.getKey(), () -> {
			// A skip is rethrown so the outer run marks it skipped too, an assertion error is
			// wrapped with the test name, and any other throwable becomes an Exception. A null
			// result passes.
			if (r.getValue() instanceof TestAbortedException t) {
				throw t;
			}
			if (r.getValue() instanceof AssertionError t) {
				throw new AssertionFailedError(r.getKey() + " > " + t.getMessage(), t);
			}
			if (r.getValue() instanceof Throwable t) {
				throw new Exception(r.getKey() + " > " + t, t);
			}
		}));
	}

	/** Starts a stand-in from stubs/NAME/target, on this machine only. */
	static Process stub(Path root, String name, String property) throws Exception {
		Path jar = root.resolve("stubs/" + name + "/target/collaber." + name + ".stub-1.0.0-SNAPSHOT.jar");
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), property,
				"-jar", jar.toString()).inheritIO().start();
		Thread.sleep(500);
		return p;
	}

	static final class Recorder implements TestExecutionListener {
		final Map<String, Object> results = new LinkedHashMap<>();

		public void executionSkipped(TestIdentifier id, String why) {
			// A skipped test is stored as an aborted exception carrying the reason.
			results.put(name(id), new TestAbortedException("skipped: " + why));
		}

		public void executionFinished(TestIdentifier id, TestExecutionResult r) {
			// Every test is recorded, and a container only when it did not succeed, such as a
			// failing @BeforeAll. A passing test stores null.
			if (id.isTest() || r.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
				results.put(name(id), r.getThrowable().orElse(null));
			}
		}

		static String name(TestIdentifier id) {
			// For method sources the key is the class name plus the display name; otherwise it is
			// the display name alone.
			return id.getSource().filter(MethodSource.class::isInstance)
					.map(m -> ((MethodSource) m).getClassName() + "." + id.getLegacyReportingName())
					.orElse(id.getLegacyReportingName());
		}
	}
}
