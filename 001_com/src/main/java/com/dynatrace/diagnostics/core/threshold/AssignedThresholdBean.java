/*
 * Mutable pair of a timestamped threshold entry and the measure key it belongs to; the no-argument
 * constructor leaves both null.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public class AssignedThresholdBean {

	private ThresholdsTimeStampAware value;

	private UniqueMeasureIdentifierInterface key;

	public AssignedThresholdBean(ThresholdsTimeStampAware value, UniqueMeasureIdentifierInterface key) {
		this.value = value;
		this.key = key;
	}

	public AssignedThresholdBean() {

	}

	/**
	 * Replaces both parts together, so a reused instance never pairs a new value with an old key.
	 */
	public void setValues(ThresholdsTimeStampAware value, UniqueMeasureIdentifierInterface key) {
		this.value = value;
		this.key = key;
	}

	public ThresholdsTimeStampAware getValue() {
		return this.value;
	}

	public UniqueMeasureIdentifierInterface getKey() {
		return this.key;
	}

}
