package com.dynatrace.diagnostics.cmd.migration.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Four non-negative int parts, ordered numerically field by field. There are no setters, so values
 * are fixed once built or parsed.
 */
public class DTVersion {

	/** First collector version shipping the JS agent */
	public static final DTVersion COLL_1ST_JS_SHIPPED_VERSION = new DTVersion(
			6, 2, 0, 0);

	/** First version with the JS agent inside agentres */
	public static final DTVersion JSAGENT_IN_AGENTRES_VERSION = new DTVersion(
			6, 3, 0, 0);

	/** First version supporting to keep old agents */
	public static final DTVersion FIRST_KEEP_OLD_AGENTS_SUPPORT = new DTVersion(
			6, 3, 0, 0);

	/**
	 * Verison string regular expression. group1=major, group2=minor,
	 * group3=revision, group4=buildno
	 */
	private static final String DT_VERSION_REGEX = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d\\d\\d\\d)";
	/** Version Pattern, group1=major, group2=minor, group3=revison, group4=buildno */
	private static final Pattern versionPattern = Pattern
			.compile(DT_VERSION_REGEX);

	private int major;
	private int minor;
	private int revision;
	private int buildnr;

	/** Should automatically be used by {@link #parse(String)} */
	private DTVersion() {
		// nothing to do
	}

	/**
	 * @see #getMajor()
	 * @see #getMinor()
	 * @see #getRevision()
	 * @see #getBuildnr()
	 */
	public DTVersion(int major, int minor, int revision, int buildnr) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.buildnr = buildnr;

		// The fields are assigned first because isValid reads them. Any negative part throws.
		if (!isValid()) {
			throw new IllegalArgumentException("Invalid version number!");
		}
	}

	/**
	 * Parses a version string of the form: major.minor.revision.buildno
	 * 
	 * @return the object version of a version string or null if version
	 *         representation is invalid (not of the form
	 *         major.minor.revision.buildno) or if any of these four number
	 *         parts are negative
	 * 
	 * @throws NumberFormatException
	 *             on too big integers (see {@link Integer#parseInt(String)} for
	 *             details
	 */
	public static DTVersion parse(String version) {
		if (version == null || version.isEmpty()) {
			return null;
		}

		Matcher matcher = versionPattern.matcher(version);
		if (matcher.matches() && matcher.groupCount() == 4) {
			DTVersion dtVersion = new DTVersion();
			// Groups hold digits only, so results cannot be negative. Oversized numbers throw
			// NumberFormatException out of parse.
			dtVersion.major = Integer.parseInt(matcher.group(1));
			dtVersion.minor = Integer.parseInt(matcher.group(2));
			dtVersion.revision = Integer.parseInt(matcher.group(3));
			dtVersion.buildnr = Integer.parseInt(matcher.group(4));

			// all number parts must be non-negative
			if (!dtVersion.isValid()) {
				return null;
			}

			return dtVersion;
		}

		return null;
	}

	/**
	 * @param other
	 * @return returns true if current version is >= (greater than or equal)
	 *         parameter other version
	 */
	public boolean isGreaterThanOrEquals(DTVersion other) {
		if (other == null) {
			throw new IllegalArgumentException("other version cannot be null!");
		}

		// 1st test major, minor, revision and then buildno
		if (this.major < other.major) {
			return false;
		} else if (this.major > other.major) {
			return true;
		}

		// major equals, test minor
		if (this.minor < other.minor) {
			return false;
		} else if (this.minor > other.minor) {
			return true;
		}

		// minor equals, test revision
		if (this.revision < other.revision) {
			return false;
		} else if (this.revision > other.revision) {
			return true;
		}

		// revision equals, test build nr.
		if (this.buildnr < other.buildnr) {
			return false;
		} else if (buildnr > other.buildnr) {
			return true;
		}

		// if we are here, everything equals -> greater than or equals is true
		return true;
	}

	/**
	 * Tests if this version is older than the given parameter
	 * 
	 * @param other
	 * @see #isGreaterThanOrEquals(DTVersion)
	 */
	public boolean isLessThan(DTVersion other) {

		if (other == null) {
			throw new IllegalArgumentException("other version cannot be null!");
		}

		// less than = not greater than or equal
		return !isGreaterThanOrEquals(other);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRevision() {
		return revision;
	}

	public int getBuildnr() {
		return buildnr;
	}

	/** All number parts must be non-negative */
	private boolean isValid() {
		return major >= 0 && minor >= 0 && revision >= 0 && buildnr >= 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals, so equal versions hash equally.
		result = prime * result + buildnr;
		result = prime * result + major;
		result = prime * result + minor;
		result = prime * result + revision;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		// getClass rather than instanceof, so a subclass instance never equals a DTVersion.
		if (getClass() != obj.getClass())
			return false;

		DTVersion other = (DTVersion) obj;
		if (buildnr != other.buildnr)
			return false;
		if (major != other.major)
			return false;
		if (minor != other.minor)
			return false;
		if (revision != other.revision)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + revision + "." + buildnr;
	}
}
