/*
 * Tests a plug-in's bundle manifest and jar. The first test parses a manifest text, reads each
 * required bundle with its lowest version, and writes reduced lists back. The second test writes
 * the manifest into a project folder with two other files. It then packs the folder into a jar,
 * unpacks it, and loads the unpacked folder as a plug-in project.
 */
package com.dynatrace.diagnostics.pde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.discovery.BundleDesc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * A plug-in project's bundle manifest and jar: required bundles read from and written to the
 * manifest, and a project folder packed into a bundle jar and unpacked again.
 */
class PluginManifestTest {

	/**
	 * Lines end in CRLF, and the line starting with a space continues Require-Bundle, as jar
	 * manifests allow; the three bundles carry a version range, no version, and a single version.
	 */
	private static final String MANIFEST = "Manifest-Version: 1.0\r\n"
			+ "Bundle-ManifestVersion: 2\r\n"
			+ "Bundle-Name: Sample Monitor\r\n"
			+ "Bundle-SymbolicName: com.example.monitor;singleton:=true\r\n"
			+ "Bundle-Version: 1.2.3\r\n"
			+ "Require-Bundle: com.example.sdk;bundle-version=\"[4.2.0,5.0.0)\",com.example.util;resolution:=optional,\r\n"
			+ " com.example.base;bundle-version=\"1.0.0\"\r\n"
			+ "\r\n";

	private static PluginManifest load(String text) throws Exception {
		PluginManifest manifest = new PluginManifest();
		// The manifest is read from UTF-8 bytes.
		manifest.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		return manifest;
	}

	@Test
	void requiredBundlesAreReadWithTheirLowestVersionAndWrittenBack() throws Exception {
		PluginManifest manifest = load(MANIFEST);
		// The symbolic name is returned without its ";singleton:=true" directive.
		assertEquals("com.example.monitor", manifest.getSymbolicName());
		assertEquals(new Version(1, 2, 3), manifest.getBundleVersion());
		assertEquals("Sample Monitor", manifest.get(PluginManifest.BUNDLE_NAME));

		List<BundleDesc> required = new ArrayList<BundleDesc>(manifest.getRequiredBundles());
		// The range "[4.2.0,5.0.0)" gives its lower end, 4.2.0; the optional bundle with no
		// version gives OSGi's empty version; "1.0.0" is kept as it is.
		assertEquals(Arrays.asList(new BundleDesc("com.example.sdk", new Version(4, 2, 0)),
				new BundleDesc("com.example.util", Version.emptyVersion),
				new BundleDesc("com.example.base", new Version(1, 0, 0))), required);

		// subList(1, 3) keeps the second and third bundles, and reading them back must give them
		// in the same order.
		manifest.setRequiredBundles(required.subList(1, 3));
		assertEquals(Arrays.asList(new BundleDesc("com.example.util", Version.emptyVersion),
				new BundleDesc("com.example.base", new Version(1, 0, 0))), new ArrayList<BundleDesc>(manifest.getRequiredBundles()));

		// An empty list leaves no required bundles.
		manifest.setRequiredBundles(new ArrayList<BundleDesc>());
		assertTrue(manifest.getRequiredBundles().isEmpty());
	}

	@Test
	void projectFolderIsPackedAsBundleJarAndUnpackedAgain(@TempDir Path temp) throws Exception {
		File project = temp.resolve("project").toFile();
		new File(project, "META-INF").mkdirs();
		new File(project, "com/example").mkdirs();
		Files.write(new File(project, "META-INF/MANIFEST.MF").toPath(), MANIFEST.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(project, "plugin.xml").toPath(), "<plugin/>".getBytes(StandardCharsets.UTF_8));
		// The class file holds three arbitrary bytes, so the length checked after unpacking must
		// be 3.
		Files.write(new File(project, "com/example/Monitor.class").toPath(), new byte[] { 1, 2, 3 });

		File jar = temp.resolve("monitor.jar").toFile();
		JavaTools.jarDirectory(project, jar);
		JarFile jarFile = new JarFile(jar);
		try {
			// Inside the jar the raw header keeps its directive, unlike the name parsed by
			// PluginManifest.
			assertEquals("com.example.monitor;singleton:=true", jarFile.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
		} finally {
			// The jar is closed in finally, so the file is not left open if the assertion fails.
			jarFile.close();
		}

		File unpacked = temp.resolve("unpacked").toFile();
		unpacked.mkdirs();
		JavaTools.unjar(jar, unpacked);
		assertEquals("<plugin/>", new String(Files.readAllBytes(new File(unpacked, "plugin.xml").toPath()), StandardCharsets.UTF_8));
		// A length of 3 shows the binary file was unpacked byte for byte.
		assertEquals(3, new File(unpacked, "com/example/Monitor.class").length());

		// The unpacked folder, holding the META-INF manifest and plugin.xml, is enough to load as
		// a project.
		PluginProject loaded = new PluginProject(unpacked);
		loaded.load();
		assertEquals(PluginProject.Status.LOADED, loaded.getStatus());
		assertEquals("com.example.monitor", loaded.getPluginManifest().getSymbolicName());
	}
}
