/*
 * Callbacks fired when a metric group reference is added to or removed from an observed set.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

public interface PluginMetricGroupSetChangedListener {

	void metricGroupAdded(MetricGroupReferenceInterface observedGroupRef);
	
	void metricGroupRemoved(MetricGroupReferenceInterface observedGroupRef);
}
