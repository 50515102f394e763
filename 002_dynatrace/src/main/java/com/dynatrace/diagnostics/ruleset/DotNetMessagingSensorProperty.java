package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the .NET messaging sensor: how messages are tagged (0 not at all, 1 by the
 * extension, 2 by the label).
 */
public class DotNetMessagingSensorProperty extends SensorProperty {

	private int tag;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.DotNetMessagingSensorProperty;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
