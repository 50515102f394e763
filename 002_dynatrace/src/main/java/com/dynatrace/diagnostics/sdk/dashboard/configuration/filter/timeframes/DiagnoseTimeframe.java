package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The timeframe of the data of a stored session; start and end are those of the session's data
 * (0 until they are known).
 */
public class DiagnoseTimeframe extends CustomTimeframe {

	private static final long serialVersionUID = 1L;

	public DiagnoseTimeframe() {
	}

	public DiagnoseTimeframe(long startTime, long endTime) {
		super(startTime, endTime);
	}

	@Override
	public TimeframeType getTimeframeType() {
		return TimeframeType.DiagnoseTimeframe;
	}
}
