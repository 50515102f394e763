/*
 * Rewrites a comma-separated bundle start string so that it names a given hook bundle path. It
 * either replaces a bundle's existing "reference:" entry through the inherited bundle map, or it
 * puts the path in front of the whole string.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

class ExtensionBundleStartCustomizer extends BundleStartCustomizer {

	private static final BootstrapLogger logger = BootstrapLogger.getLogger();

	ExtensionBundleStartCustomizer(String bundleStartString) {
		super(bundleStartString);
	}

	@Override
	File toFile(String path) throws URISyntaxException {
		return new File(path);
	}

	/**
	 * If the bundle is unknown, or none of its versions is a "reference:" entry, the path is
	 * prepended. Otherwise the first "reference:" entry is replaced.
	 */
	void addReference(String bundleName, String hookPath) {

		List<BundleElement> listOfBundleVersions = getBundleMap().get(bundleName);
		if (listOfBundleVersions == null) {
			appendEntry(hookPath);
			logger.debug(String.format(
					"Added new bundle reference '%s' for bundle '%s'", hookPath, bundleName));
			return;
		}
		for (BundleElement bundle : listOfBundleVersions) {
			String data = bundle.getData();
			if(data.startsWith("reference:")) {
				logger.debug("New bootstrap bundle reference: " + hookPath);
				replaceElement(bundleName, hookPath, bundle, false);
				return;
			}
		}
		appendEntry(hookPath);
	}

	/**
	 * Despite its name, this prepends. A buffer holding "a, b" with path "/x" becomes "/x, a, b".
	 */
	private void appendEntry(String hookBundlePath) {
		StringBuilder sb = new StringBuilder();
		sb.append(hookBundlePath).append(", ").append(buffer);
		buffer.delete(0, buffer.length());
		buffer.append(sb);
	}

}
