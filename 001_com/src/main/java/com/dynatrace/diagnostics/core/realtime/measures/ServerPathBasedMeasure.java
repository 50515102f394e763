/*
 * Abstract base for path-based measures that apply only to the server service context; the final
 * override stops subclasses from adding other contexts.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.EnumSet;

public abstract class ServerPathBasedMeasure<T extends MeasureConfig> extends PathBasedMeasure<T> {

	public ServerPathBasedMeasure() {}

	public ServerPathBasedMeasure(MetricReferenceInterface metricRef) {
		super(metricRef);
	}

	@Override
	public final EnumSet<ServiceContext> getSupportedServiceContexts() {
		return EnumSet.of(ServiceContext.SERVER);
	}
}
