package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.global.AggregatorType;

public class RealtimeUtils {

	/**
	 * Enumeration for all possible threshold violation types.
	 * 
	 */
	public static enum ThresholdViolationType {
		upperSevere ,
		upperWarning,
		lowerSevere ,
		lowerWarning,
		none        ,
		nothreshold ,
	}
	
	/**
	 * NaN never equals itself, not even NaN, so test for this value with isNoViolationValue and
	 * never with ==.
	 */
	public static final double NO_VIOLATION_VALUE = Double.NaN;
	
	/**
	 * Checks whether given value represents no threshold violation.
	 * 
	 * @param val	to check
	 * @return		true if val represents no threshold violation, false otherwise.
	 */
	public static boolean isNoViolationValue(double val) {
		// Uses the same undefined test as the threshold limits, so the value that marks an unset
		// threshold also marks no violation.
		return Thresholds.isThresholdUndef(val);
	}
	
	
	/**
	 * Checks whether any threshold of the given measurement is violated.
	 * 
	 * @param measurement        measurement to check
	 * @param umi            corresponding UniqueMeasureIdentifier
	 * @param aggregationType measurement type which should be checked 
	 * @return true if any threshold is violated, else false
	 */	
	public static boolean isTransactionThresholdViolated(StatCounter measurement,UniqueMeasureIdentifier umi, AggregatorType aggregationType) {
		double valueToCheck = getTransactionMeasurement(measurement, aggregationType);
		ThresholdViolationType t = checkThresholds(valueToCheck,umi);
		// nothreshold counts as not violated, the same as none.
		return t != ThresholdViolationType.none && t != ThresholdViolationType.nothreshold;
	}
	
	
	/**
	 * Determines which threshold of the given value is violated.
	 * 
	 * @param value	value to check
	 * @param umi	corresponding UniqueMeasureIdentifier
	 * @return the violated threshold type, {@link ThresholdViolationType#none} if no threshold is violated
	 *         or {@link ThresholdViolationType#nothreshold} if thresholds are not active.
	 */
	public static ThresholdViolationType checkThresholds( double value, UniqueMeasureIdentifier umi) {
		Measure<?> measure = umi.getMeasure();
		// Assertions run only with -ea. Without it, a null measure fails on the next line instead.
		assert measure != null;
		if (!measure.isThresholdActive())
			return ThresholdViolationType.nothreshold;
		
		//Check if thresholds are violated:
		if (!Thresholds.isThresholdUndef(measure.getThresholdUpperSevere() ) && (value >= measure.getThresholdUpperSevere() ))
			return ThresholdViolationType.upperSevere;
		
		if (!Thresholds.isThresholdUndef(measure.getThresholdUpperWarning() ) && (value >= measure.getThresholdUpperWarning()) )
			return ThresholdViolationType.upperWarning;
		
		if (!Thresholds.isThresholdUndef(measure.getThresholdLowerSevere() ) && (value <= measure.getThresholdLowerSevere() ))
			return ThresholdViolationType.lowerSevere;
		
		if (!Thresholds.isThresholdUndef(measure.getThresholdLowerWarning() ) && (value <= measure.getThresholdLowerWarning() ))
			return ThresholdViolationType.lowerWarning;
		return ThresholdViolationType.none;
	}
	
	
	/**
	 * Calculates the values for displaying purpose. Depending to the given {@link AggregatorType}
	 * a different value is returned from {@link StatCounter}
	 * 
	 * @param measurement		measurement for which a value will be calculated
	 * @param aggregationType	aggregation type of the given measurement
	 * @return value of the given measurement depending to aggregation type.
	 */
	public static double getTransactionMeasurement(StatCounter measurement,AggregatorType aggregationType) {
		// Stays -1 when aggregationType matches no case. A null aggregationType throws in the
		// switch.
		double retVal = -1;
		
		switch (aggregationType) {
		case count:
			retVal = measurement.getCount();
			break;
		case avg:
			retVal = measurement.getAvg();
			break;
		case sum:
			retVal = measurement.getSum();
			break;
		case max:
			retVal = measurement.getMax();
			break;
		case min:
			retVal = measurement.getMin();
			break;
		case last:
			retVal = measurement.getLast();
			break;
		default:
			break;
		}
		
		return retVal;
	}
	
	
	/**
	 * The measure's ids are the receivers of equals, so a null group or metric key id on the
	 * measure throws, while null arguments just give false.
	 */
	private static boolean checkMeasureForMetric(MeasureReference<? > measure, String metricGroup, String metric) {
		if (!measure.getMetricGroupKeyId().equals(metricGroup)) return false;
		if (!measure.getMetricKeyId().equals(metric)) return false;
		return true;
	}
	public static boolean checkTransactionMeasureForMetric(MeasureReference<?> measure, String metric) {
		// Matches only metrics of the "Business Transactions" group.
		return checkMeasureForMetric(measure,"Business Transactions",metric);
	}
	
	

	/**
	 * Returns -1.0 when the identifier, its measure or the counter is null. Synchronized on the
	 * class, so calls run one at a time.
	 */
	public static synchronized double statCounter2Measurement(UniqueMeasureIdentifier umi, StatCounter statCounter) {
		if (umi == null || umi.getMeasure() == null)
			return -1.0;
		//if we have no data, we have no data:
		if (statCounter == null)
			return -1.0;
		

		// Sum stays the result for any aggregation type without its own case.
		double value = statCounter.getSum();
		AggrType type = aggrTypeForAddMeasurement(umi.getMeasure());
		switch (type) {
		case avg:
			value = statCounter.getAvg();
			break;
		case count:
			value = statCounter.getCount();
			break;
		case last:
			value = statCounter.getLast();
			break;
		case max:
			value = statCounter.getMax();
			break;
		case min:
			value = statCounter.getMin();
			break;
		case sum:
			value = statCounter.getSum();
			break;
		default:
			break;
		}
		return value;
	}
	
	
	/**
	 * A capture-based measure evaluated by occurrence is always counted, whatever the aggregation
	 * of its metric. Every other measure uses the metric's own aggregation.
	 */
	public static AggrType aggrTypeForAddMeasurement( Measure<?>  measure) {
		Metric metric = measure.getMetric();
		AggrType type = null;
		//if we have a capture based measure, we always count:
		if (measure instanceof MethodMeasure) {
			MethodMeasure methodMeasure = (MethodMeasure) measure;
			if (methodMeasure.isCaptureBased() && methodMeasure.getEvaluation() == Measure.Evaluation.occurrence)
				return AggrType.count;
		} else if (measure instanceof WebrequestMeasure) {
			WebrequestMeasure servletMeasure = (WebrequestMeasure) measure;
			if (servletMeasure.isCaptureBased() && servletMeasure.getEvaluation() == Measure.Evaluation.occurrence)
				return AggrType.count;
		}
		type = metric.getAggrType();
		return type;
	}
	
	
	public static double statCounterToValue(StatCounter measurement, AggregatorType type) {
		// Sum is the result for count as well as for types without a case.
		double value = measurement.getSum();
		switch (type) {
	        case count:
	        	value = measurement.getSum();
	        	break;
	    	case avg:
	    		value = measurement.getAvg();
	    		break;
	    	case sum:
	    		value = measurement.getSum();
	    		break;
	    	case max:
	    		value = measurement.getMax();
	    		break;
	    	case min:
	    		value = measurement.getMin();
	    		break;
	    	case last:
	    		value = measurement.getLast();
	    		break;
	    	default:
	    		break;
		}
		return value;
	}
	
	
	public static String execPathToLookupString(RootExecPath execPath) {
		if ( execPath != null ) {
			PathInfo pathInfo = execPath.getPurePathInfo(false, true);
			return pathInfoToLookupString(pathInfo);
		}
		
		return null;
	}
	

	public static String pathInfoToLookupString(PathInfo pathInfo) {
		// A null path info, like a null exec path above, gives null rather than a key.
		if ( pathInfo == null )
			return null;
		StringBuilder buf = new StringBuilder();
		// Builds "PT=<tag id>;PA=<tag agent id>". For example, tag 5 and agent 7 give "PT=5;PA=7".
		buf.append("PT=" + pathInfo.getTagId() + ";");
		buf.append("PA=" + pathInfo.getTagAgentId());
		return buf.toString();
	}
}
