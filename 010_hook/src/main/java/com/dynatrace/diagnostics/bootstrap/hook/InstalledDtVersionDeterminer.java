/*
 * Determines the installed version from the class loader. It reads every META-INF/MANIFEST.MF the
 * loader can see, keeps the versions of manifests whose symbolic name is
 * com.dynatrace.diagnostics.bootstrap.hook, and returns the highest. Unreadable or malformed
 * manifests are skipped with a warning, and finding no matching manifest throws
 * IllegalStateException.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.logging.Level;

import org.osgi.framework.Version;

class InstalledDtVersionDeterminer {

	private static final BootstrapLogger logger = BootstrapLogger.getLogger();
	private static final String manifestPath = "META-INF/MANIFEST.MF";
	/**
	 * Descending order makes first() the highest version, so {6.0.0, 6.1.0} yields 6.1.0. Equal
	 * versions collapse into one entry.
	 */
	private static final Comparator<Version> reverseOrder = Collections.<Version> reverseOrder();

	static Version determineInstalledVersion(ClassLoader classLoader) {
		TreeSet<Version> existingVersions = new TreeSet<>(reverseOrder);
		Iterable<URL> foundManifests = findManifests(classLoader);

		logger.debug("Found following manifests: " + foundManifests);

		for (URL manifestURL : foundManifests) {
			Version version = readBundleVersion(manifestURL);
			if (version == null) {
				continue;
			}
			logger.debug("Found bootstrap hook bundle with version: " + version);
			existingVersions.add(version);
		}

		if (existingVersions.isEmpty()) {
			throw new IllegalStateException("Could not determine installed version of dynaTrace");
		}
		return existingVersions.first();
	}

	private static Iterable<URL> findManifests(ClassLoader classLoader) {
		try {
			// An IOException yields an empty list, which then ends in the IllegalStateException
			// because no version is found.
			return Collections.list(classLoader.getResources(manifestPath));
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could read bootstrap hook manifests", e);
			return Collections.<URL> emptyList();
		}
	}

	/**
	 * Returns null for manifests of other bundles and for ones that cannot be parsed, so the
	 * caller skips them.
	 */
	private static Version readBundleVersion(URL manifestUrl) {
		try (InputStream input = manifestUrl.openStream()) {
			BundleManifest bundleManifest = BundleManifest.parseManifestForStream(input);
			if (bundleManifest.getSymbolicName().equals("com.dynatrace.diagnostics.bootstrap.hook")) {
				return bundleManifest.getVersion();
			}
		} catch (IllegalArgumentException | IOException e) {
			// Unreadable or malformed manifest file, will ignore it
			logger.log(Level.WARNING, "Could not parse manifest " + manifestUrl.toString(), e);
		}
		return null;
	}
}
