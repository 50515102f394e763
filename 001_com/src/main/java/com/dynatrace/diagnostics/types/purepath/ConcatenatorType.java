package com.dynatrace.diagnostics.types.purepath;

/**
 * How conditions are joined: all must hold (and) or any (or). Serializers store it by its ordinal.
 */
public enum ConcatenatorType {
	and, or;

	public static ConcatenatorType fromOrd(int ord) {
		return values()[ord];
	}
}
