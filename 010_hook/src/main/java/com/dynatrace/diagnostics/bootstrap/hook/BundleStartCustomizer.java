package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits a comma separated bundle list such as osgi.bundles: an entry of a bundle that an update
 * brings is pointed at the update's bundle file, keeping its start specification; a bundle the
 * list lacks is appended.
 */
class BundleStartCustomizer {

	private static final String referencePrefix = "reference:";
	private static final String filePrefix = "file:";
	private static final String separator = ", ";

	/** the current bundle list */
	protected final StringBuilder buffer;

	BundleStartCustomizer(String bundleStartString) {
		buffer = new StringBuilder(bundleStartString == null ? "" : bundleStartString);
	}

	/**
	 * @return the location under which the bundle file is listed: "reference:file:" and its path
	 */
	static String toBundleLocation(File bundleFile) {
		return referencePrefix + filePrefix + bundleFile.getAbsolutePath().replace('\\', '/');
	}

	/**
	 * Turns the path of a "file:" location into a file.
	 */
	File toFile(String path) throws URISyntaxException {
		return new File(new URI(filePrefix + path.replace('\\', '/')));
	}

	/**
	 * Points the entries of the bundle with the given symbolic name at the bundle file, or appends
	 * the bundle if the list has no entry for it.
	 */
	void addBundle(String symbolicName, File bundleFile) {
		List<BundleElement> elements = getBundleMap().get(symbolicName);
		String location = toBundleLocation(bundleFile);
		if (elements == null || elements.isEmpty()) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(location);
			return;
		}
		for (BundleElement element : elements) {
			replaceElement(symbolicName, location, element, true);
		}
	}

	/**
	 * Replaces the bundle of the given entry by newData.
	 * 
	 * @param keepStartSpec whether the entry keeps its start specification
	 */
	void replaceElement(String bundleName, String newData, BundleElement element, boolean keepStartSpec) {
		List<String> entries = splitEntries();
		for (int i = 0; i < entries.size(); i++) {
			BundleElement current = BundleElement.parse(entries.get(i));
			if (current.getData().equals(element.getData()) && current.getStartSpec().equals(element.getStartSpec())) {
				entries.set(i, newData + (keepStartSpec ? element.getStartSpec() : ""));
				break;
			}
		}
		setEntries(entries);
	}

	/**
	 * @return the entries of the list by the symbolic name of their bundle, in list order
	 */
	Map<String, List<BundleElement>> getBundleMap() {
		Map<String, List<BundleElement>> map = new LinkedHashMap<String, List<BundleElement>>();
		for (String entry : splitEntries()) {
			BundleElement element = BundleElement.parse(entry);
			String name = toBundleName(element.getData());
			List<BundleElement> list = map.get(name);
			if (list == null) {
				list = new ArrayList<BundleElement>();
				map.put(name, list);
			}
			list.add(element);
		}
		return map;
	}

	/**
	 * A plain entry is the symbolic name itself; a location gives the symbolic name of the bundle
	 * it points at, or the file name without version and extension if the bundle cannot be read.
	 */
	private String toBundleName(String data) {
		String location = data.startsWith(referencePrefix) ? data.substring(referencePrefix.length()) : data;
		if (!location.startsWith(filePrefix)) {
			return data;
		}
		String path = location.substring(filePrefix.length());
		File file;
		try {
			file = toFile(path);
		} catch (URISyntaxException | IllegalArgumentException e) {
			file = new File(path);
		}
		if (file.exists()) {
			BundleManifest manifest = BundleManifest.parseManifestForFile(file);
			if (!BundleManifest.UNKNOWN_NAME.equals(manifest.getSymbolicName())) {
				return manifest.getSymbolicName();
			}
		}
		String name = file.getName();
		if (name.endsWith(".jar")) {
			name = name.substring(0, name.length() - 4);
		}
		int idx = name.indexOf('_');
		return idx > 0 ? name.substring(0, idx) : name;
	}

	private List<String> splitEntries() {
		List<String> entries = new ArrayList<String>();
		for (String entry : buffer.toString().split(",")) {
			if (!entry.trim().isEmpty()) {
				entries.add(entry.trim());
			}
		}
		return entries;
	}

	private void setEntries(List<String> entries) {
		buffer.setLength(0);
		for (String entry : entries) {
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(entry);
		}
	}

	/**
	 * @return the edited bundle list
	 */
	String build() {
		setEntries(splitEntries());
		return buffer.toString();
	}

	String getBundlesString() {
		return build();
	}
}
