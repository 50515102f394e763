package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

/**
 * Listener that receives Notifications, when a new metric goup has been added or removed to the provider.
 */
public interface MetricGroupSetChangeListener {
	
	/**
	 * Called, if a metric group has been removed from the provider
	 * @param reference the reference of the metric group that has been removed from the provider.
	 */
	void metricGroupRemoved(MetricGroupReferenceInterface reference);
	
	/**
	 * Called, if a metric group has been added to the provider
	 * @param reference the reference of the metric group that has been added to the provider.
	 */	
	void metricGroupAdded(MetricGroupReferenceInterface reference);

}
