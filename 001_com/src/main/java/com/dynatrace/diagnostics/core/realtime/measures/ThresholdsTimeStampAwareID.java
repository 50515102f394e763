/*
 * Pairs a timestamped threshold set with an integer measure id. The constructor copies the four
 * threshold values and the timestamp, one by one, from the given instance.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

public class ThresholdsTimeStampAwareID extends ThresholdsTimeStampAware {

	private int measureId;

	public ThresholdsTimeStampAwareID(int measureid, ThresholdsTimeStampAware threshold) {
		this.measureId = measureid;

		this.setLowerSevere(threshold.getLowerSevere());
		this.setLowerWarning(threshold.getLowerWarning());
		this.setUpperSevere(threshold.getUpperSevere());
		this.setUpperWarning(threshold.getUpperWarning());
		this.setTimeStamp(threshold.getTimestamp());
	}

	public int getMeasureid() {
		return measureId;
	}

	public void setMeasureid(int measureid) {
		this.measureId = measureid;
	}
}
