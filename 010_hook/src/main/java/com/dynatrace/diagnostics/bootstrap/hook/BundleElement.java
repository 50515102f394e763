package com.dynatrace.diagnostics.bootstrap.hook;

/**
 * One entry of a bundle list such as osgi.bundles: the bundle (a symbolic name or a location like
 * "reference:file:/path/bundle.jar") and its start specification (e.g. "@4:start"), if any.
 */
class BundleElement {

	private final String data;
	private final String startSpec;

	BundleElement(String data, String startSpec) {
		this.data = data;
		this.startSpec = startSpec;
	}

	/**
	 * Splits an entry at its '@'.
	 */
	static BundleElement parse(String entry) {
		String trimmed = entry.trim();
		int idx = trimmed.lastIndexOf('@');
		return idx < 0 ? new BundleElement(trimmed, "") : new BundleElement(trimmed.substring(0, idx), trimmed.substring(idx));
	}

	String getData() {
		return data;
	}

	/**
	 * @return "@..." or "" if the entry has none
	 */
	String getStartSpec() {
		return startSpec;
	}

	@Override
	public String toString() {
		return data + startSpec;
	}
}
