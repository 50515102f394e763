package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * How a component is aligned in its cell of a report grid.
 */
public enum ReportAlign {
	left, center, right
}
