package com.dynatrace.diagnostics.pdk;

/**
 * A measure that a monitor sets a value for.
 */
public interface MonitorMeasure {

	String getMeasureName();

	String getMetricName();

	String getMetricGroupName();

	/** The configured parameter of that name, or null. */
	String getParameter(String name);

	void setValue(double value);
}
