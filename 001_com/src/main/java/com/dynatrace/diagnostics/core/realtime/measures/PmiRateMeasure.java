/*
 * A rate measure over two measures configured by PmiMeasureConfig: the first reference is the
 * dividend and the second is the divisor. Constructors accept an optional metric reference and an
 * optional agent group. This class holds no extra state, so clone just narrows the type of the
 * superclass copy.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * A rate measure which operates on PMI counters ({@link PmiMeasure}).
 */
public class PmiRateMeasure extends AbstractRateMeasure<PmiMeasureConfig> {
	public PmiRateMeasure() {

	}

	public PmiRateMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);

	}

	public PmiRateMeasure(MetricReferenceInterface metricReference, MeasureReference<PmiMeasureConfig> mReferencedMeasure1, MeasureReference<PmiMeasureConfig> mReferencedMeasure2) {
		super(metricReference);
		this.setDividend(mReferencedMeasure1);
		this.setDivisor(mReferencedMeasure2);
	}

	public PmiRateMeasure(MetricReferenceInterface metricReference, MeasureReference<PmiMeasureConfig> mReferencedMeasure1, MeasureReference<PmiMeasureConfig> mReferencedMeasure2, AgentGroupReference groupRef) {
		// Delegates first so dividend and divisor are set before the group. A null group skips
		// setFirstSourceGroupId entirely.
		this(metricReference, mReferencedMeasure1, mReferencedMeasure2);
		if (groupRef != null) {
			setFirstSourceGroupId(groupRef);
		}
	}

	/**
	 * No metric reference is passed here, so the superclass default constructor provides the
	 * remaining state.
	 */
	public PmiRateMeasure(MeasureReference<PmiMeasureConfig> measureReference1, MeasureReference<PmiMeasureConfig> measureReference2) {
		this.setDividend(measureReference1);
		this.setDivisor(measureReference2);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.PmiRateMeasure;
	}

	@Override
	public PmiRateMeasure clone() {
		return (PmiRateMeasure) super.clone();
	}

}
