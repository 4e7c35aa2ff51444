/*
 * Builds launch properties for running the assembled program inside this JVM. It reads the
 * program's config.ini, then moves the configuration area, instance area and user home into a work
 * directory of the given name. It also sets whether the program's application runs. Each call
 * first deletes that work directory, so a run never sees state from an earlier one of the same
 * name.
 */
package com.norbero.collaber.it;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/** Framework properties for starting the assembled program in this JVM (headless, or with its application). */
final class Osgi {
	/**
	 * Paths come from system properties with defaults relative to the working directory, made
	 * absolute once when the class loads.
	 */
	static final Path APP = Path.of(System.getProperty("app.dir", "../product/target/app")).toAbsolutePath().normalize();
	static final Path WORK = Path.of(System.getProperty("work.dir", "target/osgi-work")).toAbsolutePath();

	static Map<String, String> props(String name, boolean runApp) throws IOException {
		Path work = WORK.resolve(name);
		delete(work);
		Properties ini = new Properties();
		try (InputStream in = Files.newInputStream(APP.resolve("configuration/config.ini"))) {
			ini.load(in);
		}
		Map<String, String> p = new HashMap<>();
		ini.forEach((k, v) -> p.put((String) k, (String) v));
		// The framework entry from config.ini is dropped; osgi.syspath below names the plugins
		// directory instead.
		p.remove("osgi.framework");
		p.put("osgi.syspath", APP.resolve("plugins").toString());
		p.put("osgi.install.area", APP.toUri().toString());
		p.put("osgi.configuration.area", work.resolve("configuration").toUri().toString());
		p.put("osgi.instance.area", work.resolve("workspace").toUri().toString());
		// A clean start discards any cached framework state in the configuration area.
		p.put("osgi.clean", "true");
		// the Collaber home (~/.collaber) of the program under test
		System.setProperty("user.home", work.resolve("home").toString());
		// With runApp false the application is ignored and not launched by default; with true,
		// both settings flip.
		p.put("eclipse.ignoreApp", String.valueOf(!runApp));
		p.put("eclipse.application.launchDefault", String.valueOf(runApp));
		return p;
	}

	static void delete(Path dir) throws IOException {
		if (Files.exists(dir)) {
			try (Stream<Path> s = Files.walk(dir)) {
				// Reverse order visits children before their parents, so each directory is already
				// empty when it is deleted.
				for (Path f : s.sorted(Comparator.reverseOrder()).toList()) {
					Files.delete(f);
				}
			}
		}
	}
}
