/*
 * Abstract base for path-based measures tied to the end-user service context; the override is
 * final, so every subclass reports exactly the END_USER context and no other.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.EnumSet;

public abstract class EndUserPathBasedMeasure<TConfig extends MeasureConfig> extends PathBasedMeasure<TConfig> {
	
	public EndUserPathBasedMeasure() {
		super();
	}
	
	public EndUserPathBasedMeasure(MetricReferenceInterface metricRef) {
		super(metricRef);
	}
	
	@Override
	public final EnumSet<ServiceContext> getSupportedServiceContexts() {
		return EnumSet.of(ServiceContext.END_USER);
	}
}
