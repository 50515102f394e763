/*
 * Names a metric together with its group, description and unit.
 */
package com.dynatrace.diagnostics.pdk;

public interface Metric {

	String getName();

	String getDescription();

	String getGroup();

	String getUnit();
}
