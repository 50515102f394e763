package com.dynatrace.diagnostics.ruleset;

/**
 * A setting of a sensor configuration; its type tells which subclass it is.
 */
public abstract class SensorProperty {

	public enum SensorPropertyType {
		JDBCSensorProperty, AdoDotNetSensorProperty, HTTPHeaderProperty, ExceptionSensorProperty, LoggingSensorProperty, HeapSensorNodeProperty,
		WebrequestSensorProperty, WebAttributeCapturingProperty, EndUserTaggingSensorProperty, UserExperienceInjectionProperty, RenderingSensorProperty,
		EjbSensorProperty, JMSSensorProperty, TibcoSensorProperty, DotNetMessagingSensorProperty
	}

	public abstract SensorPropertyType getType();
}
