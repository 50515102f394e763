/*
 * Five comparison modes, each with an operator symbol for display. fromOrd maps an ordinal back to
 * its constant and throws IllegalArgumentException outside 0 to 4.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

public enum VersionComparison {
	lower("<"),
	lowerEqual("<="),
	equal("="),
	higherEqual(">="),
	higher(">"),
	;

	private final String displayName;

	VersionComparison(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public static VersionComparison fromOrd(int ord) {
		if (ord < 0 || ord >= VersionComparison.values().length) {
			throw new IllegalArgumentException("Invalid ordinal " + ord);
		}
		return VersionComparison.values()[ord];
	}
}
