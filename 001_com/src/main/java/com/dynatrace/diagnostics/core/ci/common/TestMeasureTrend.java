/*
 * Classifies a trend slope as improving, constant or degrading. Each trend is stored as an integer
 * sign, and UNKNOWN is stored as null.
 */
package com.dynatrace.diagnostics.core.ci.common;

import com.dynatrace.diagnostics.core.common.DBIntegerStoredEnum;

public enum TestMeasureTrend implements DBIntegerStoredEnum {
	UNKNOWN(null, Messages.TestMeasureTrend_UNKNOWN),
	DEGRADING(1, Messages.TestMeasureTrend_DEGRADING),
	CONSTANT(0, Messages.TestMeasureTrend_CONSTANT),
	IMPROVING(-1, Messages.TestMeasureTrend_IMPROVING),
	;

	private final Integer storeAs;
	private final String displayName;

	private TestMeasureTrend(Integer storeAs, String displayName) {
		this.storeAs = storeAs;
		this.displayName = displayName;
	}

	@Override
	public Integer storeAs() {
		return this.storeAs;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Negative slopes give IMPROVING and positive slopes give DEGRADING. Both 0.0 and -0.0 give
	 * CONSTANT, and NaN fails all three comparisons and falls through to UNKNOWN.
	 */
	public static TestMeasureTrend fromSlope(double slope) {
		if (slope < 0.0) {
			return IMPROVING;
		} else if (slope > 0.0) {
			return DEGRADING;
		} else if (slope == 0) {
			return CONSTANT;
		}
		return UNKNOWN;
	}

}
