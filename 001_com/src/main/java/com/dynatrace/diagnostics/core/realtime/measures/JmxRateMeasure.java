package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * A {@link JmxRateMeasure} is used to calculate a rate from two JMX measures, a dividend and a divisor.
 */
public class JmxRateMeasure extends AbstractRateMeasure<com.dynatrace.diagnostics.global.JmxMeasureConfig> {

	/**
	 * Constructs an uninitialized {@link JmxRateMeasure} object.
	 */
	public JmxRateMeasure() {
		super();
	}

	/**
	 * Constructs an initialized {@link JmxRateMeasure} object.
	 * 
	 * @param metricReference
	 * 				The {@link MetricReferenceInterface} with which this measure
	 * 				will point to a {@link Metric}.
	 */

	public JmxRateMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	public JmxRateMeasure(MetricReferenceInterface mri, 
			MeasureReferenceInterface<com.dynatrace.diagnostics.global.JmxMeasureConfig> dividendRef, 
			MeasureReferenceInterface<com.dynatrace.diagnostics.global.JmxMeasureConfig> divisorRef) {
		
		super(mri);
		// These casts require both references to be MeasureReference instances, and any other
		// implementation throws ClassCastException. A null reference passes through unchanged.
		this.setDividend((MeasureReference) dividendRef);
		this.setDivisor((MeasureReference) divisorRef);
	}
	/**
	 * Creates an initialized {@link JmxRateMeasure}.
	 * 
	 * @param metricReference
	 * 			The {@link MetricReference} with which this measure will point to a {@link Metric}.
	 * @param dividendRef
	 * 			The reference to the dividend measure
	 * @param divisorRef
	 * 			The reference to the divisor measure
	 * @param sourceGroupReference
	 * 			The server group this measure is subscribed to.
	 */
	
	public JmxRateMeasure(MetricReference metricReference, 	
			MeasureReferenceInterface<com.dynatrace.diagnostics.global.JmxMeasureConfig> dividendRef, MeasureReferenceInterface<com.dynatrace.diagnostics.global.JmxMeasureConfig> divisorRef, AgentGroupReference sourceGroupReference){
		// Dividend and divisor are set before the source group. A null group reference leaves the
		// source groups untouched.
		this(metricReference, dividendRef, divisorRef);
		if(sourceGroupReference != null) {
			this.setFirstSourceGroupId(sourceGroupReference);
		}
		
	}
	public JmxRateMeasure(MeasureReferenceInterface<com.dynatrace.diagnostics.global.JmxMeasureConfig> dividend, MeasureReferenceInterface<com.dynatrace.diagnostics.global.JmxMeasureConfig> divisor){
		// Builds a rate without a metric reference. The same cast rule applies to both references.
		super();
		this.setDividend((MeasureReference) dividend);
		this.setDivisor((MeasureReference) divisor);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.JmxRateMeasure;
	}

	@Override
	public JmxRateMeasure clone() {
		return (JmxRateMeasure) super.clone();
	}
}
