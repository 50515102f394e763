package com.dynatrace.diagnostics.pdk;

import java.util.Collection;

/**
 * The environment of a monitor: the measures it sets on each execution.
 */
public interface MonitorEnvironment extends PluginEnvironment {

	Collection<MonitorMeasure> getMonitorMeasures();

	/** The measures of the given metric of the given metric group. */
	Collection<MonitorMeasure> getMonitorMeasures(String metricGroupName, String metricName);

	/** A copy of the measure that is split by the given key and value. */
	MonitorMeasure createDynamicMeasure(MonitorMeasure monitorMeasure, String dynamicKey, String dynamicValue);
}
