/*
 * A rate measure whose dividend and divisor both refer to measures configured by
 * PerfMonMeasureConfig. The constructors combine an optional metric reference, the two measure
 * references and an optional agent group. This class adds no state of its own, so clone only
 * narrows the return type of the superclass copy.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class PerfMonRateMeasure extends AbstractRateMeasure<PerfMonMeasureConfig> {
	public PerfMonRateMeasure() {
	}

	public PerfMonRateMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	/**
	 * The first reference becomes the dividend and the second becomes the divisor, so swapping the
	 * arguments inverts the rate.
	 */
	public PerfMonRateMeasure(MetricReferenceInterface metricReference, MeasureReference<PerfMonMeasureConfig> mReferencedMeasure1,
			MeasureReference<PerfMonMeasureConfig> mReferencedMeasure2) {
		super(metricReference);
		this.setDividend(mReferencedMeasure1);
		this.setDivisor(mReferencedMeasure2);
	}

	public PerfMonRateMeasure(MetricReferenceInterface metricReference, MeasureReference<PerfMonMeasureConfig> mReferencedMeasure1,
			MeasureReference<PerfMonMeasureConfig> mReferencedMeasure2, AgentGroupReference groupRef) {
		// Delegates first so both references are set before the agent group is applied. A null
		// group leaves the source group as the superclass set it.
		this(metricReference, mReferencedMeasure1, mReferencedMeasure2);
		if (groupRef != null) {
			setFirstSourceGroupId(groupRef);
		}
	}

	/**
	 * Builds the rate without a metric reference, so the superclass default constructor supplies
	 * whatever metric state exists.
	 */
	public PerfMonRateMeasure(MeasureReference<PerfMonMeasureConfig> measureReference1, MeasureReference<PerfMonMeasureConfig> measureReference2) {
		this.setDividend(measureReference1);
		this.setDivisor(measureReference2);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.PerfMonRateMeasure;
	}

	@Override
	public PerfMonRateMeasure clone() {
		return (PerfMonRateMeasure) super.clone();
	}

}
