package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

/**
 * Used to resolve a string id into a {@link MetricGroupReferenceInterface}.
 */
public interface MetricGroupReferenceResolver {
	/**
	 * Resolves a string id into a {@link MetricGroupReferenceInterface}.
	 * @param uniqueId - the id
	 * @return the metric group
	 */
	public MetricGroupReferenceInterface getSupportedMetric(String uniqueId);
}
