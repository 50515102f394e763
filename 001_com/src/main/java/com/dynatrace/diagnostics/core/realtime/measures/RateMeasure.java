/*
 * Concrete rate measure over the generic MeasureConfig. It reports RateMeasure as its initial type
 * and supports the end-user, server and browser service contexts; the splitting code reads its
 * dividend and divisor.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.EnumSet;

public class RateMeasure extends AbstractRateMeasure<MeasureConfig> {

	public RateMeasure() {
	}

	public RateMeasure(MetricReferenceInterface metricRef) {
		super(metricRef);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.RateMeasure;
	}

	@Override
	public RateMeasure clone() {
		// Narrows the return type so callers get a RateMeasure without casting.
		return (RateMeasure) super.clone();
	}

	@Override
	public EnumSet<ServiceContext> getSupportedServiceContexts() {
		return EnumSet.of(ServiceContext.END_USER, ServiceContext.SERVER, ServiceContext.BROWSER);
	}

}
