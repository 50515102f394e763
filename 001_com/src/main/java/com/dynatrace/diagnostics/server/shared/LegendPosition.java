package com.dynatrace.diagnostics.server.shared;

/**
 * Where a chart's legend is placed. Serializers store it by its ordinal.
 */
public enum LegendPosition {
	Bottom, Top, Left, Right;

	public static LegendPosition fromOrd(int ord) {
		return values()[ord];
	}
}
