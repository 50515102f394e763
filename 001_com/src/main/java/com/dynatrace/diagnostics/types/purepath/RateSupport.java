package com.dynatrace.diagnostics.types.purepath;

/**
 * Which rates a metric supports. Serializers store it by its ordinal.
 */
public enum RateSupport {
	none, all, delta;

	public static RateSupport fromOrd(int ord) {
		return values()[ord];
	}
}
