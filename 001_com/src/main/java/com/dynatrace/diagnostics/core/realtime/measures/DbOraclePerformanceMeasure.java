/*
 * Concrete cyclic measure over plain MeasureConfig whose only behaviour is to report
 * DbOraclePerformanceMeasure as its initial measure type; both constructors forward unchanged to
 * CyclicMeasure.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Represents a type of measurement configuration.
 */
@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DbOraclePerformanceMeasure extends CyclicMeasure<MeasureConfig> {

	/**
	 * @see Measure#Measure()
	 */
	public DbOraclePerformanceMeasure() {
		super();
	}

	/**
	 * @see Measure#Measure(com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface)
	 */
	public DbOraclePerformanceMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}	

	/**
	 * @see Measure#getInitialMeasureType()
	 */
	@Override
	public MeasureType getInitialMeasureType() {
		// The type is a constant of the class rather than a field, so instances created through
		// the no-argument constructor during deserialization report the same value.
		return MeasureType.DbOraclePerformanceMeasure;
	}
}
