/*
 * Converts OSGi and modern Version objects into one Version subclass, and back to OSGi form,
 * mapping the OSGi qualifier onto the build number.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.util.modern.Version;

import org.apache.commons.lang3.StringUtils;

/**
 * Version object representation
 * 
 */
public class VersionAdapter extends Version {

	/**
	 * Serializable class version number 
	 */
	private static final long serialVersionUID = 1L;

	public static VersionAdapter parseVersionString(String versionString) {
		return adaptVersion(Version.parseVersion(versionString));
	}

	public static VersionAdapter parseVersion(String versionString) {
		return parseVersionString(versionString);
	}

	public static VersionAdapter adaptVersion(org.osgi.framework.Version version) {
		String qualifier = version.getQualifier();
		// Only an all-digit qualifier becomes the build number: 5.6.0.1234 gives build 1234, while
		// a qualifier such as GA, or an empty one, gives 0. A digit string beyond int range makes
		// Integer.valueOf throw NumberFormatException.
		int buildNumber = StringUtils.isNumeric(qualifier) ? Integer.valueOf(qualifier) : 0;
		return new VersionAdapter(version.getMajor(), version.getMinor(), version.getMicro(), buildNumber);
	}

	public static VersionAdapter adaptVersion(Version version) {
		return new VersionAdapter(version.getMajor(), version.getMinor(), version.getRevision(), version.getBuildNumber());
	}

	private VersionAdapter(int major, int minor, int revision, int build) {
		super(major, minor, revision, build);
	}

	public org.osgi.framework.Version toOsgiVersion() {
		// The build number is written back as the qualifier, so an OSGi version with an empty
		// qualifier comes back with qualifier "0".
		return new org.osgi.framework.Version(getMajor(), getMinor(), getRevision(), String.valueOf(getBuildNumber()));
	}

}
