package com.dynatrace.diagnostics.pde;

import com.dynatrace.diagnostics.discovery.BundleDesc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * The bundle manifest (META-INF/MANIFEST.MF) of a plug-in: its main attributes, read and set by
 * name, and the bundles it requires.
 */
public class PluginManifest {

	public static final Attributes.Name MANIFEST_VERSION = Attributes.Name.MANIFEST_VERSION;
	public static final Attributes.Name BUNDLE_MANIFEST_VERSION = new Attributes.Name(Constants.BUNDLE_MANIFESTVERSION);
	public static final Attributes.Name BUNDLE_NAME = new Attributes.Name(Constants.BUNDLE_NAME);
	public static final Attributes.Name BUNDLE_SYMBOLIC_NAME = new Attributes.Name(Constants.BUNDLE_SYMBOLICNAME);
	public static final Attributes.Name BUNDLE_VERSION = new Attributes.Name(Constants.BUNDLE_VERSION);
	public static final Attributes.Name BUNDLE_VENDOR = new Attributes.Name(Constants.BUNDLE_VENDOR);

	private static final Attributes.Name REQUIRE_BUNDLE = new Attributes.Name(Constants.REQUIRE_BUNDLE);

	private final Manifest manifest = new Manifest();

	/** Reads the manifest's attributes from the stream (the stream stays open). */
	public void load(InputStream in) throws IOException {
		manifest.read(in);
	}

	/** Writes the manifest to the stream (the stream stays open). */
	public void store(OutputStream out) throws IOException {
		if (get(MANIFEST_VERSION) == null) {
			set(MANIFEST_VERSION, "1.0");
		}
		manifest.write(out);
	}

	/** @return the value of the main attribute; null if the manifest does not hold it */
	public String get(Attributes.Name name) {
		return manifest.getMainAttributes().getValue(name);
	}

	public void set(Attributes.Name name, String value) {
		manifest.getMainAttributes().put(name, value);
	}

	/** @return the bundle's symbolic name without its directives (e.g. ";singleton:=true") */
	public String getSymbolicName() {
		String value = get(BUNDLE_SYMBOLIC_NAME);
		if (value == null) {
			return null;
		}
		int separator = value.indexOf(';');
		return (separator < 0 ? value : value.substring(0, separator)).trim();
	}

	/** @return the bundle's version; the empty version if the manifest names none */
	public Version getBundleVersion() {
		return Version.parseVersion(get(BUNDLE_VERSION));
	}

	/**
	 * @return the bundles of the Require-Bundle header, each with the lowest version it accepts
	 *         (the empty version where the header names none)
	 */
	public Collection<BundleDesc> getRequiredBundles() {
		List<BundleDesc> bundles = new ArrayList<BundleDesc>();
		String header = get(REQUIRE_BUNDLE);
		if (header == null) {
			return bundles;
		}
		for (String clause : splitOutsideQuotes(header, ',')) {
			List<String> parts = splitOutsideQuotes(clause, ';');
			String name = parts.get(0).trim();
			if (name.length() == 0) {
				continue;
			}
			Version version = Version.emptyVersion;
			for (String part : parts.subList(1, parts.size())) {
				int equals = part.indexOf('=');
				if (equals > 0 && Constants.BUNDLE_VERSION_ATTRIBUTE.equals(part.substring(0, equals).trim())) {
					String range = part.substring(equals + 1).trim().replace("\"", "");
					// a range "[1.0,2.0)" accepts its lower bound and up
					if (range.startsWith("[") || range.startsWith("(")) {
						range = range.substring(1, range.indexOf(',') > 0 ? range.indexOf(',') : range.length() - 1);
					}
					version = Version.parseVersion(range.trim());
				}
			}
			bundles.add(new BundleDesc(name, version));
		}
		return bundles;
	}

	/** Sets the Require-Bundle header to the given bundles (a version only where one is given). */
	public void setRequiredBundles(Collection<BundleDesc> bundles) {
		StringBuilder header = new StringBuilder();
		for (BundleDesc bundle : bundles) {
			if (header.length() > 0) {
				header.append(',');
			}
			header.append(bundle.getSymbolicName());
			if (bundle.getVersion() != null && !Version.emptyVersion.equals(bundle.getVersion())) {
				header.append(';').append(Constants.BUNDLE_VERSION_ATTRIBUTE).append("=\"").append(bundle.getVersion()).append('"');
			}
		}
		if (header.length() == 0) {
			manifest.getMainAttributes().remove(REQUIRE_BUNDLE);
		} else {
			set(REQUIRE_BUNDLE, header.toString());
		}
	}

	private static List<String> splitOutsideQuotes(String text, char separator) {
		List<String> parts = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == separator && !quoted) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}
}
