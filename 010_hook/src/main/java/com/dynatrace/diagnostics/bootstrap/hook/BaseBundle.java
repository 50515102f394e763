/*
 * Wraps a bundle file or folder together with the symbolic name and version read once from its
 * manifest when it is constructed.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;

import org.osgi.framework.Version;

public class BaseBundle {
	private final File bundleFile;
	private final String symbolicName;
	private final Version version;

	public BaseBundle(File bundleFile) {
		this.bundleFile = bundleFile;
		BundleManifest manifest = BundleManifest.parseManifestForFile(bundleFile);
		this.symbolicName = manifest.getSymbolicName();
		this.version = manifest.getVersion();
	}

	public File getBundleFile() {
		return bundleFile;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public Version getVersion() {
		return version;
	}

	public boolean isValid() {
		// False when the manifest gave the placeholder name or UNKNOWN_VERSION; AbstractUpdateInfo
		// then rejects the whole update.
		return symbolicName.equals("<UNKNOWN_NAME>")
				|| version.equals(BundleManifest.UNKNOWN_VERSION) ? false : true;
	}
}
