/*
 * Kinds of system components, each with a display label that toString returns instead of the
 * constant name. fromOrd maps an ordinal back and throws for anything outside 0 to 6.
 */
package com.dynatrace.diagnostics.global;

public enum ComponentType {
	unknown("[Unknown Component]"),
	server("Server"),
	collector("Collector"),
	agent("Agent"),
	client("Client"),
	oopanalyzer("OOPAnalyzer"), 
	collectorGroup("CollectorGroup");

	private final String asString;

	private ComponentType(String asString) {
		this.asString = asString;
	}

	@Override
	public String toString() {
		return asString;
	}

	public static ComponentType fromOrd(int ord) {
		if (ord >= 0 && ord < values().length) {
			return values()[ord];
		}
		throw new IndexOutOfBoundsException("Invalid ordinal: " + ord);
	}
}
