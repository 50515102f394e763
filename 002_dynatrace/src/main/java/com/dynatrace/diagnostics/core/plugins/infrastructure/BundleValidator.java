package com.dynatrace.diagnostics.core.plugins.infrastructure;

import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads a bundle's name and version from the manifest of its jar.
 */
public class BundleValidator {

	private static final String BUNDLE_SYMBOLIC_NAME = "Bundle-SymbolicName";
	private static final String BUNDLE_VERSION = "Bundle-Version";

	/**
	 * @return the bundle version, or <code>null</code> if the jar holds none or one that is no
	 *         version
	 */
	public Version getBundleVersion(JarFile jarFile) throws IOException {
		String value = getMainAttribute(jarFile, BUNDLE_VERSION);
		if (value == null) {
			return null;
		}
		try {
			return Version.parseVersion(value.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return the symbolic name of the bundle without its directives, or <code>null</code> if the
	 *         jar names none
	 */
	public String getBundleNameForJar(JarFile jarFile) throws IOException {
		String value = getMainAttribute(jarFile, BUNDLE_SYMBOLIC_NAME);
		if (value == null) {
			return null;
		}
		int idx = value.indexOf(';');
		return (idx >= 0 ? value.substring(0, idx) : value).trim();
	}

	private static String getMainAttribute(JarFile jarFile, String name) throws IOException {
		Manifest manifest = jarFile.getManifest();
		if (manifest == null) {
			return null;
		}
		Attributes attributes = manifest.getMainAttributes();
		return attributes.getValue(name);
	}
}
