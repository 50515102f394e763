package com.dynatrace.diagnostics.bootstrap;

public enum FixpackBundleTarget {
	SERVER,
	COLLECTOR,
	CLIENT;

	/**
	 * Expects a valid fixpack target name. Valid names are enum members, case-insensitive.
	 *
	 * @param fixpackTargetName
	 *            the name
	 * @return the fixPackTarget
	 */
	public static FixpackBundleTarget fromString(String fixpackTargetName) {
		// Unknown names throw IllegalArgumentException, and null throws NullPointerException.
		return FixpackBundleTarget.valueOf(fixpackTargetName.toUpperCase(java.util.Locale.ROOT));
	}

	/**
	 * @return the name of this enum in small caps
	 */
	public String lowerCaseName() {
		return this.name().toLowerCase(java.util.Locale.ROOT);
	}
}
