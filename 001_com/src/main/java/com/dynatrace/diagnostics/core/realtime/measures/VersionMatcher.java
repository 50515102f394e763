/*
 * Holds a version pattern and a comparison mode, and decides whether another matcher's version
 * satisfies them. setVersionPattern stores the pattern and parses it into four numeric parts,
 * padding missing parts with 0. A pattern that does not parse leaves all parts at -1, and
 * comparison then falls back to the raw pattern strings. matches treats the empty pattern as
 * matching everything. Otherwise it applies the compare mode to compareVersion, with this instance
 * as the reference and the argument as the candidate.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import java.util.regex.Pattern;

public class VersionMatcher implements Cloneable {

	/**
	 * -1 in major marks a pattern with no numeric version. compareVersion checks for it to choose
	 * string comparison.
	 */
	private int major = -1;
	private int minor = -1;
	private int patch = -1;
	private int build = -1;

	private String versionPattern = "";
	/**
	 * With the default higherEqual, a candidate matches when its version is at least this one.
	 */
	private VersionComparison compareMode = VersionComparison.higherEqual;

	private final static Pattern DOT_PATTERN = Pattern.compile("\\.");

	/**
	 * setVersionPattern turns null into this value, so a null pattern also matches all versions.
	 */
	public final static String MATCH_ALL_VERSIONS = "";

	public String getVersionPattern() {
		return versionPattern;
	}

	public VersionComparison getCompareMode() {
		return compareMode;
	}

	public void setVersionPattern(String versionPattern) {
		if (versionPattern == null) {
			versionPattern = "";
		}
		this.versionPattern = versionPattern;
		// Parts are reset before parsing so values from an earlier pattern cannot survive. The
		// empty pattern skips parsing and keeps all four at -1.
		major = minor = patch = build = -1;
		if (!isMatchAllVersions()) {
			parseVersion(versionPattern);
		}
	}

	public void setCompareMode(VersionComparison compareMode) {
		this.compareMode = compareMode;
	}

	/**
	 * Parses up to four dot separated numbers; missing parts become 0,
	 * an unparsable pattern leaves all parts at -1.
	 * 
	 * @param versionPattern
	 */
	private void parseVersion(String versionPattern) {
		// The limit of 4 keeps any extra dots in the last part. "1.2.3.4.5" gives parts[3] =
		// "4.5", which fails to parse and resets all parts.
		String[] parts = DOT_PATTERN.split(versionPattern, 4);
		
		try {
			if (parts.length > 0) {
				major = Integer.valueOf(parts[0]);
				if (parts.length > 1) {
					minor = Integer.valueOf(parts[1]);
					if (parts.length > 2) {
						patch = Integer.valueOf(parts[2]);
						if (parts.length > 3) {
							build = Integer.valueOf(parts[3]);
						}
					}
				}
			}
		} catch (Exception e) {
			// One bad part discards the parts already parsed. "2.x" sets major to 2, fails on
			// minor, and ends with all -1.
			major = minor = patch = build = -1;
		}
		
		if (major >= 0) {
			if (minor >= 0) {
				if (patch >= 0) {
					if (build < 0) {
						build = 0;
					}
				} else {
					patch = 0;
					build = 0;
				}
			} else {
				minor = 0;
				patch = 0;
				build = 0;
			}
		}
	}

	private boolean isMatchAllVersions() {
		return MATCH_ALL_VERSIONS.equals(versionPattern);
	}

	/**
	 * @param versionToMatch the version to check
	 * @return true, if versionToMatch matches the instance's version and compare mode.
	 */
	public boolean matches(VersionMatcher versionToMatch) {
		if (isMatchAllVersions()) {
			return true;
		}
		// compareVersion compares this against the candidate, so "higher" needs a negative result.
		// Example: pattern "2.0" in higherEqual mode against candidate "2.1" gives -1, which is <=
		// 0, so it matches.
		switch (compareMode) {
		case equal:
			return this.compareVersion(versionToMatch) == 0;
		case higher:
			return this.compareVersion(versionToMatch) < 0;
		case higherEqual:
			return this.compareVersion(versionToMatch) <= 0;
		case lower:
			return this.compareVersion(versionToMatch) > 0;
		case lowerEqual:
			return this.compareVersion(versionToMatch) >= 0;
		}

		// The switch covers all five constants and has no default, so the compiler requires a
		// statement here.
		throw new IllegalStateException();
	}

	/**
	 * @param versionToCompare
	 * @return 0 if this instance equals versionToCompare
	 *         >0 if this is greater than versionToCompare
	 *         <0 if this is lower than versionToCompare
	 */
	private int compareVersion(VersionMatcher versionToCompare) {
		if (major < 0) {
			// A non-numeric pattern here compares case-insensitively as text, ignoring the
			// candidate's parsed parts. A numeric pattern against a non-numeric candidate compares
			// with the candidate's -1 parts, so this always ranks higher.
			return this.versionPattern.compareToIgnoreCase(versionToCompare.versionPattern);
		}
		if (this.major > versionToCompare.major) {
			return 1;
		} else if (this.major < versionToCompare.major) {
			return -1;
		}
		if (this.minor > versionToCompare.minor) {
			return 1;
		} else if (this.minor < versionToCompare.minor) {
			return -1;
		}
		if (this.patch > versionToCompare.patch) {
			return 1;
		} else if (this.patch < versionToCompare.patch) {
			return -1;
		}
		if (this.build > versionToCompare.build) {
			return 1;
		} else if (this.build < versionToCompare.build) {
			return -1;
		}

		return 0;
	}
	
	@Override
	public VersionMatcher clone() {
		try {
			// A field-by-field copy is enough because every field is a primitive, a String or an
			// enum constant.
			return (VersionMatcher) super.clone();
		}catch(Exception e){
			throw new IllegalStateException(e);
		}
	}
}
