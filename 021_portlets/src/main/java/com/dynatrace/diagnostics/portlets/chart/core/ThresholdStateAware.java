/*
 * Reports a threshold state per index and one overall state, each one of eight enum values.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

public interface ThresholdStateAware {

	public enum ThresholdState {
		none, ok, warning, severe, down, nodata, empty, informational
	}

	public ThresholdState getThresholdState(int index);

	public ThresholdState getOveralThresholdState();

}
