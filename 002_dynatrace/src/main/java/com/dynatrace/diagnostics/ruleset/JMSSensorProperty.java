package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the JMS sensor: whether the contents of the messages are captured.
 */
public class JMSSensorProperty extends SensorProperty {

	private boolean captureContents;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.JMSSensorProperty;
	}

	public boolean isCaptureContents() {
		return captureContents;
	}

	public void setCaptureContents(boolean captureContents) {
		this.captureContents = captureContents;
	}
}
