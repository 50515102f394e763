package com.dynatrace.diagnostics.server.shared;

/**
 * The orientation of a chart's plot. Serializers store it by its ordinal.
 */
public enum ChartOrientation {
	Vertical, Horizontal;

	public static ChartOrientation fromOrd(int ord) {
		return values()[ord];
	}
}
