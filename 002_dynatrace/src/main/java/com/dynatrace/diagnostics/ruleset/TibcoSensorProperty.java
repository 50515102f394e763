package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the Tibco sensor: whether the contents of the messages are captured.
 */
public class TibcoSensorProperty extends SensorProperty {

	private boolean captureContents;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.TibcoSensorProperty;
	}

	public boolean isCaptureContents() {
		return captureContents;
	}

	public void setCaptureContents(boolean captureContents) {
		this.captureContents = captureContents;
	}
}
