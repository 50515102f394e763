/*
 * Reads the OSGi headers of a bundle, either from META-INF/MANIFEST.MF inside a bundle folder or
 * from the manifest of a jar, and keeps the symbolic name, Bundle-Version and
 * Implementation-Version in an immutable object. parseManifestForFile chooses the source.
 * fromManifest extracts the headers, and parseVersion turns each version text into a Version. Any
 * read error goes through failed, which logs at FINE and returns the placeholders with the failure
 * flag set.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;

import org.osgi.framework.Version;

/**
 * The OSGi headers of a bundle manifest: symbolic name, bundle version and implementation version.
 * A header that is missing or cannot be read gives {@link #UNKNOWN_NAME} or {@link #UNKNOWN_VERSION}.
 */
public final class BundleManifest {

	public static final String UNKNOWN_NAME = "<UNKNOWN_NAME>";
	/**
	 * isImplementationVersionUnknown compares with equals. A manifest that really states
	 * 0.0.0.UNKNOWN therefore also counts as unknown.
	 */
	public static final Version UNKNOWN_VERSION = new Version(0, 0, 0, "UNKNOWN");

	private static final String MANIFEST_PATH = "META-INF/MANIFEST.MF";

	private final String symbolicName;
	private final Version version;
	private final Version implementationVersion;
	private final boolean parsingFailed;

	private BundleManifest(String symbolicName, Version version, Version implementationVersion, boolean parsingFailed) {
		this.symbolicName = symbolicName;
		this.version = version;
		this.implementationVersion = implementationVersion;
		this.parsingFailed = parsingFailed;
	}

	/**
	 * Reads the manifest of a bundle jar or of a bundle folder.
	 */
	public static BundleManifest parseManifestForFile(File bundleFile) {
		try {
			if (bundleFile.isDirectory()) {
				// For a folder without a manifest file, FileInputStream throws; the catch below
				// turns that into a failed result.
				try (InputStream in = new FileInputStream(new File(bundleFile, MANIFEST_PATH))) {
					return parseManifestForStream(in);
				}
			}
			try (JarFile jar = new JarFile(bundleFile)) {
				Manifest manifest = jar.getManifest();
				// A jar that has no manifest is also a failed result, logged without an exception.
				return manifest == null ? failed(bundleFile.getAbsolutePath(), null) : fromManifest(manifest);
			}
		} catch (IOException | RuntimeException e) {
			// Both I/O and runtime errors end here, so callers get placeholders instead of an
			// exception.
			return failed(bundleFile.getAbsolutePath(), e);
		}
	}

	public static BundleManifest parseManifestForStream(InputStream input) throws IOException {
		// Unlike parseManifestForFile, this passes IOException to the caller and never sets the
		// failure flag.
		return fromManifest(new Manifest(input));
	}

	private static BundleManifest failed(String location, Exception e) {
		BootstrapLogger.getLogger().log(Level.FINE, "Could not read the manifest of " + location, e);
		return new BundleManifest(UNKNOWN_NAME, UNKNOWN_VERSION, UNKNOWN_VERSION, true);
	}

	private static BundleManifest fromManifest(Manifest manifest) {
		Attributes attributes = manifest.getMainAttributes();
		String name = attributes.getValue("Bundle-SymbolicName");
		if (name == null || name.trim().isEmpty()) {
			name = UNKNOWN_NAME;
		} else {
			// directives such as ";singleton:=true" are not part of the name
			int idx = name.indexOf(';');
			// "com.x.core; singleton:=true" gives "com.x.core".
			name = (idx >= 0 ? name.substring(0, idx) : name).trim();
		}
		return new BundleManifest(name, parseVersion(attributes.getValue("Bundle-Version")),
				parseVersion(attributes.getValue("Implementation-Version")), false);
	}

	private static Version parseVersion(String value) {
		// A missing or blank header, or text Version.parseVersion rejects such as "1.x", gives
		// UNKNOWN_VERSION.
		if (value == null || value.trim().isEmpty()) {
			return UNKNOWN_VERSION;
		}
		try {
			return Version.parseVersion(value.trim());
		} catch (IllegalArgumentException e) {
			return UNKNOWN_VERSION;
		}
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public Version getVersion() {
		return version;
	}

	public Version getImplementationVersion() {
		return implementationVersion;
	}

	public boolean isImplementationVersionUnknown() {
		return UNKNOWN_VERSION.equals(implementationVersion);
	}

	/**
	 * @return true if the manifest could not be read at all
	 */
	public boolean hasParsingFailed() {
		return parsingFailed;
	}
}
