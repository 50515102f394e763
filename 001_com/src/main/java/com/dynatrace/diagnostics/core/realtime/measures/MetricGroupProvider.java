/*
 * Extends MementoResolver for MetricGroupReference and adds a lookup of a metric group reference
 * by its key id.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.memento.MementoResolver;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

public interface MetricGroupProvider  
extends  MementoResolver<MetricGroupReference> {

	MetricGroupReferenceInterface getMetricGroup(String keyId);

}
