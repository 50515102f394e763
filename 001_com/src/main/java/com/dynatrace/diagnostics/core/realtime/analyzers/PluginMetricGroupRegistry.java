/*
 * Adds metric groups from JDOM config elements with an internal id; removes by element alone.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import org.jdom.Element;

public interface PluginMetricGroupRegistry {
	public void addMetricGroup(Element metricGroupConfig, String internalId);
	public void removeMetricGroup(Element metricGroupConfig);
}
