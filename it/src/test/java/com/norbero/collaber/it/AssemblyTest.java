/*
 * Opens every jar in the assembled program's plugins directory and checks that its manifest names
 * a bundle and asks for no Java execution environment newer than 17.
 */
package com.norbero.collaber.it;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every jar of the program is a bundle that Java 17 can run. */
class AssemblyTest {

	@Test
	void everyPluginIsABundleForJava17() throws Exception {
		try (Stream<Path> jars = Files.list(Osgi.APP.resolve("plugins"))) {
			// Only files ending in .jar are checked; other entries of the directory are skipped.
			for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).toList()) {
				try (JarFile j = new JarFile(jar.toFile())) {
					Attributes a = j.getManifest().getMainAttributes();
					assertNotNull(a.getValue("Bundle-SymbolicName"), jar + " is not a bundle");
					// Both headers are joined into one string, and a missing one shows as "null",
					// which the pattern never matches. The pattern catches "JavaSE-" or "version="
					// followed by 18 to 29; for example "JavaSE-21" fails and "JavaSE-17" passes.
					String ee = a.getValue("Bundle-RequiredExecutionEnvironment") + " " + a.getValue("Require-Capability");
					assertTrue(!ee.matches("(?s).*(JavaSE-(1[89]|2\\d)|version=(1[89]|2\\d)(\\.0)?\\)).*"), jar + " needs newer Java: " + ee);
				}
			}
		}
	}
}
