package com.dynatrace.diagnostics.discovery;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Version;

/**
 * Names one bundle of an installation by its symbolic name and version, with the site (plug-in
 * folder) it comes from and the time it was made (-1 if not known).
 */
public class BundleDesc {

	private final URL url;
	private final String symbolicName;
	private final Version version;
	private final long timestamp;
	/** main attributes of the bundle's manifest (name to value) sent along; null if none */
	private Map<String, String> manifestInfo;

	public BundleDesc(String symbolicName, Version version) {
		this(null, symbolicName, version, -1);
	}

	public BundleDesc(URL url, String symbolicName, Version version, long timestamp) {
		this.url = url;
		this.symbolicName = symbolicName;
		this.version = version;
		this.timestamp = timestamp;
	}

	/**
	 * @return the plug-in folder of the installation: "plugins" in its install location (in the
	 *         working directory when no platform runs)
	 */
	public static URL getPluginsURL() {
		try {
			Location install = Platform.getInstallLocation();
			if (install != null && install.getURL() != null) {
				return new URL(install.getURL(), "plugins/");
			}
			return new File("plugins").getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the site of the framework's own bundles: the folder that holds the framework (system
	 *         bundle) jar
	 */
	public static URL getSystemBundleURL() {
		try {
			URL jar = org.osgi.framework.Bundle.class.getProtectionDomain().getCodeSource().getLocation();
			return new File(jar.toURI()).getAbsoluteFile().getParentFile().toURI().toURL();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the site the bundle comes from, or null */
	public URL getURL() {
		return url;
	}

	/** @return the symbolic name */
	public String getName() {
		return symbolicName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Map<String, String> getManifestInfo() {
		return manifestInfo;
	}

	public void setManifestInfo(Map<String, String> manifestInfo) {
		this.manifestInfo = manifestInfo;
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
