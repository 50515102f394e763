/*
 * Builds an install tree on disk with an installed bundle and an active update of a newer version.
 * It then runs BootstrapHostExample in a child JVM with the built hook jar first on its classpath.
 * From that JVM's merged output, the test checks that the update was loaded and that the bundle
 * runs at the update's version.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.stubs.BootstrapHostExample;

/**
 * Starts Equinox with the built hook jar in a JVM of its own (the framework is started once per
 * JVM, and other tests start it too).
 */
class BootstrapHookFrameworkTest {

	private static final String BUNDLE = "com.dynatrace.diagnostics.client";

	@TempDir
	File root;

	/**
	 * Writes a jar named symbolicName_version.jar that holds only a manifest with OSGi bundle
	 * headers.
	 */
	private static File bundleJar(File plugins, String version) throws IOException {
		plugins.mkdirs();
		File jar = new File(plugins, BUNDLE + "_" + version + ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", BUNDLE);
		manifest.getMainAttributes().putValue("Bundle-Version", version);
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		return jar;
	}

	@Test
	void hookAppliesTheActiveUpdateAndTheBootstrapLoadsIt() throws Exception {
		// The installed bundle is version 1289, and the update folder holds version 1300 with an
		// .active marker file.
		File installed = bundleJar(new File(root, "plugins"), "6.5.0.1289");
		File update = new File(root, "updates/update_6.5.0.1300");
		bundleJar(new File(update, "plugins"), "6.5.0.1300");
		assertTrue(new File(update, ".active").createNewFile());
		new File(root, "configuration").mkdirs();
		// config.ini lists the installed jar as a reference:file: location, so the framework
		// starts from the older bundle until the hook applies the update.
		Files.writeString(new File(root, "configuration/config.ini").toPath(), "osgi.bundles=" + installed.toURI().toString().replace("file:", "reference:file:") + "\n");

		// the build writes the hook jar beside target/classes
		File hookJar = new File(new File(BootstrapHook.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "bootstrap-hook.jar");
		// The hook jar comes before the test classpath, and redirectErrorStream merges stderr into
		// the output that the assertions read.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				hookJar.getPath() + File.pathSeparator + System.getProperty("java.class.path"),
				BootstrapHostExample.class.getName(), root.getPath(), BUNDLE).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe while the
		// test waits for it to end.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains("Successfully loaded fixpack '6.5.0.1300'"), output);
		assertTrue(output.contains("bundle " + BUNDLE + " 6.5.0.1300 "), output);
	}
}
