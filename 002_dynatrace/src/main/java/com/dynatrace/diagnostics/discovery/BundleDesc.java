package com.dynatrace.diagnostics.discovery;

import org.osgi.framework.Version;

/**
 * Names one bundle of an installation by its symbolic name and version.
 */
public class BundleDesc {

	private final String symbolicName;
	private final Version version;

	public BundleDesc(String symbolicName, Version version) {
		this.symbolicName = symbolicName;
		this.version = version;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public Version getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		return 31 * (symbolicName == null ? 0 : symbolicName.hashCode()) + (version == null ? 0 : version.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BundleDesc)) {
			return false;
		}
		BundleDesc other = (BundleDesc) obj;
		return (symbolicName == null ? other.symbolicName == null : symbolicName.equals(other.symbolicName))
				&& (version == null ? other.version == null : version.equals(other.version));
	}

	@Override
	public String toString() {
		return symbolicName + "_" + version;
	}
}
