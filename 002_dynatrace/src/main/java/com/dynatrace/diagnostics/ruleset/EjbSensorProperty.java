package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the EJB sensor: whether getter and setter methods of the beans are left out.
 */
public class EjbSensorProperty extends SensorProperty {

	private boolean ignoreGetters;
	private boolean ignoreSetters;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.EjbSensorProperty;
	}

	public boolean isIgnoreGetters() {
		return ignoreGetters;
	}

	public void setIgnoreGetters(boolean ignoreGetters) {
		this.ignoreGetters = ignoreGetters;
	}

	public boolean isIgnoreSetters() {
		return ignoreSetters;
	}

	public void setIgnoreSetters(boolean ignoreSetters) {
		this.ignoreSetters = ignoreSetters;
	}
}
