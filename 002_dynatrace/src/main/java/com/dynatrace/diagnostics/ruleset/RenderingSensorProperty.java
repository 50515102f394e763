package com.dynatrace.diagnostics.ruleset;

/**
 * The setting of the rendering sensor; a rendering sensor configuration without properties gets
 * one of these.
 */
public class RenderingSensorProperty extends SensorProperty {

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.RenderingSensorProperty;
	}
}
