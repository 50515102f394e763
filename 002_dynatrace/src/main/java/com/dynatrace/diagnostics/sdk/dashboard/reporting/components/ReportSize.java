package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A size in a report layout: a value and its unit; a value of 0 or less means "not set".
 */
public class ReportSize {

	private final int value;
	private final ReportUnit unit;

	public ReportSize(int value, ReportUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public int getValue() {
		return value;
	}

	public ReportUnit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return value + " " + unit; //$NON-NLS-1$
	}
}
