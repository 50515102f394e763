package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;

import java.util.List;
import java.util.Map;

/**
 * utility class for the realtime transaction analyzers
 */
public class RealtimeUtils {
	
	/** the value for "no violation"
	 * Compare with double types with {@link RealtimeUtils#isNoViolationValue(double)}
	 */
	public static final double NO_VIOLATION_VALUE = Double.NaN;
	
	/** the value for "no violation" */
	public static final StatCounter NO_VIOLATION_STATCOUNTER = new StatCounter(Double.NaN);

	/**
	 * Checks if the given double <code>value</code> represents the "no violation" state.
	 * <p>
	 * <b>Java comparing NaN with <code>==</code> does not return true!</b>
	 * 
	 * @param value the value to check
	 * @return true if this is the "no violation" value, and false otherwise
	 */
	public static boolean isNoViolationValue(double value) {
		// NaN never equals itself, so `value == NO_VIOLATION_VALUE` is always false. Test for the
		// no-violation value through this helper instead.
		return Thresholds.isThresholdUndef(value);
	}

	/**
	 * Checks the transaction StatCounter <code>sc</code> for severity-level violations for some metric <code>unique</code>.
	 * The violation of the specified <code>aggregationType</code> metric aggregator will be extracted from <code>sc</code>
	 * and will be checked together with the threshold values in <code>unique</code> for a violation.
	 * @param sc
	 * @param unique
	 * @param aggregationType
	 * @return the severity of the violation (or lack thereof)
	 */
	public static ThresholdViolationType checkTresholdViolationType(StatCounter sc, UniqueMeasureIdentifierInterface unique, AggregatorType aggregationType) {
		
		// An aggregator outside the switch of getTransactionMeasurement gives -1.0, and that value
		// is then checked like a real measurement.
		double violation = getTransactionMeasurement(sc, aggregationType);
		return RealtimeUtils.checkThresholds(violation, unique);
	}
	
	/**
	 * checks for certain thresholds values within the given {@link ThresholdViolationType}
	 * 
	 * @param type
	 * @return
	 *     Returns true if the given {@link ThresholdViolationType} is one of:
	 *     upperSevere, upperWarning, lowerSevere, lowerWarning.
	 * 
	 */
	public static boolean isTransactionThresholdViolated(ThresholdViolationType type) {
		// Every type other than none and nothreshold counts as violated, including any further
		// enum constants.
		return (type != ThresholdViolationType.none && type != ThresholdViolationType.nothreshold);
	}
	
	/**
	 * This method checks if some <code>value</code> is in violation compared with a set of threshold values.
	 * The <code>value</code> will be checked against the thresholds extracted from the measure reference in <code>unique</code>.
	 * @param value the double value to be checked
	 * @param unique the {@link UniqueMeasureIdentifierInterface} instance containing the thresholds
	 * @return the {@link ThresholdViolationType}, which is {@link ThresholdViolationType#none} if no violation occurred.
	 */
	public static ThresholdViolationType checkThresholds(double value, UniqueMeasureIdentifierInterface unique) {
		// unique and its measure reference must be non-null. A null measure on the reference is
		// reported as nothreshold.
		final MeasureReferenceInterface<?> measRef = unique.getMeasureReference();
		return checkThresholds(value, measRef);
	}

	public static ThresholdViolationType checkThresholds(double value, MeasureReferenceInterface<?> measRef) {
		final MeasureInterface<?> meas = measRef.getMeasure();

		ThresholdViolationType out;

		// Check for violation
		if (meas != null && meas.isThresholdActive()) {
			// Order matters: severe is tested before warning and upper before lower, and the first
			// match wins. With an upper warning of 100 and an upper severe of 200, a value of 250
			// gives upperSevere and 150 gives upperWarning. Bounds are inclusive and undefined
			// thresholds are skipped. A NaN value fails every comparison and yields none.
			if ( ! Thresholds.isThresholdUndef(meas.getThresholdUpperSevere()) && ( value >= meas.getThresholdUpperSevere() ) ) {
				// upper severe violation
				out = ThresholdViolationType.upperSevere;
			} else if ( ! Thresholds.isThresholdUndef(meas.getThresholdUpperWarning()) && (value >= meas.getThresholdUpperWarning()) ) {
				// upper warning violation
				out =  ThresholdViolationType.upperWarning;
			} else if ( ! Thresholds.isThresholdUndef(meas.getThresholdLowerSevere()) && (value <= meas.getThresholdLowerSevere()) ) {
				// lower severe violation
				out =  ThresholdViolationType.lowerSevere;
			} else if ( ! Thresholds.isThresholdUndef(meas.getThresholdLowerWarning()) && (value <= meas.getThresholdLowerWarning()) ) {
				// lower warning violation
				out =  ThresholdViolationType.lowerWarning;
			} else {
				// no violation
				out =  ThresholdViolationType.none;  
			}
		} else {
			// no threshold active
			out = ThresholdViolationType.nothreshold;
		}

		return out;
	}
	
	/**
	 * Extracts a certain metric from the current StatCount and returns the double value.
	 * @param sc the {@link StatCounter} to extract the value from
	 * @param aggr the metric type to extract from the <code>sc</code>
	 * @return the value that was extracted, or <code>-1.0</code>
	 */
	public static double getTransactionMeasurement(StatCounter sc, AggregatorType aggr) {
		// Unhandled aggregators return -1.0 instead of throwing.
		switch (aggr) {
		case avg:
			return sc.getAvg();
		case count:
			return sc.getCount();
		case sum:
			return sc.getSum();
		case max:
			return sc.getMax();
		case min:
			return sc.getMin();
		case last:
			return sc.getLast();
		case first:
			return sc.getFirst();
		default:
			return -1.0;
		}
	}

	/**
	 * Checks whether the measure reference has the given group key and metric key.
	 * @param mr
	 * @param groupKeyId
	 * @param metricKeyId
	 * @return true if both keys match
	 */
	private static boolean isMetricMatch(MeasureReference<?> mr, String groupKeyId, String metricKeyId) {
		// groupkeyId's need to be the same
		if ( mr.getMetricGroupKeyId().equals(groupKeyId) == false ) {
			return false;
		}
		
		// metricKeyId's need to be the same 
		if ( mr.getMetricKeyId().equals(metricKeyId) == false ) {
			return false;
		}
		
		return true;
	}

	/**
	 * this will match a transactional metric
	 * @param mr
	 * @param metricKeyId the metric key to match
	 * @return true if the reference is a business transaction result for that metric
	 */
	public static boolean checkTransactionMeasureForMetric(MeasureReference<?> mr, String metricKeyId) {
		// Only references in the business transaction results group match. A null metricKeyId
		// argument never matches, while null keys on mr throw.
		return isMetricMatch(mr, "Business Transaction Results", metricKeyId);
	}

	/**
	 * Creates a measurement value from a {@link UniqueMeasureIdentifierInterface} and a {@link StatCounter}.
	 * See {@link RealtimeUtils#statCounter2Measurement(MeasureInterface, StatCounter)}.
	 * @param unique
	 * @param sc
	 * @return the measurement value, or -1.0 if <code>unique</code> is null
	 */
	public static double statCounter2Measurement(UniqueMeasureIdentifierInterface unique, StatCounter sc) {
		if(unique == null) {
			return -1.0;
		}
		final MeasureInterface<?> meas = unique.getMeasure();
		return statCounter2Measurement(meas, sc);
	}
	
	/**
	 * This method reformats the given {@link StatCounter} to a double value according to the aggregation type
	 * defined for this measure.<br>
	 * For capture based occurrence measures {@code count} is chosen,
	 * see {@link #aggrTypeForAddMeasurement(MeasureInterface)}.
	 * 
	 * @param measure
	 * @param sc the {@link StatCounter}
	 * @return the result, or -1.0 if <code>measure</code> or <code>sc</code> is null
	 */
	public static double statCounter2Measurement(MeasureInterface<?> measure, StatCounter sc) {
		if (measure == null) {
			return -1.0;
		}
		if (sc == null) {
			return -1.0;
		}
		// measure is non-null here, which matters because aggrTypeForAddMeasurement dereferences
		// it without a check.
		final AggrType type = RealtimeUtils.aggrTypeForAddMeasurement(measure);
		switch (type) {
		case avg:
			return sc.getAvg();
		case count:
			return sc.getCount();
		case last:
			return sc.getLast();
		case max:
			return sc.getMax();
		case min:
			return sc.getMin();
		case sum:
			return sc.getSum();
		case first:
			return sc.getFirst();
		default:
			// Unlisted aggregation types fall back to sum.
			return sc.getSum();
		}
	}
	
	/**
	 * Determines the aggregation type for a measure: capture based method, web request and JMS measures
	 * of occurrence type use {@code count}, all others the aggregation type of their metric.
	 *
	 * @param meas
	 * @return the aggregation type
	 */
	public static AggrType aggrTypeForAddMeasurement(MeasureInterface<?> meas) {
    	// meas must be non-null. The metric is only dereferenced at the end, so a capture-based
    	// occurrence measure gets count even when its metric is null.
    	MetricInterface metric = meas.getMetric();
    	if(meas instanceof MethodMeasure) {
    		MethodMeasure mm = (MethodMeasure)meas;
    		// Measures that are not occurrence-evaluated, or not capture based, fall through to
    		// the metric's own aggregation type.
    		if(mm.getEvaluation() == Measure.Evaluation.occurrence) {
    			if(mm.isCaptureBased()) {
    				return AggrType.count;
    			} // fall through
    		} // fall through
    	} else if (meas instanceof WebrequestMeasure) {
    		WebrequestMeasure wm = (WebrequestMeasure) meas;
    		if(wm.getEvaluation() == Measure.Evaluation.occurrence) {
    			if(wm.isCaptureBased()) {
    				return AggrType.count;
    			} // fall through
    		} // fall through
    	} else if (meas instanceof JmsMeasure) {
    		JmsMeasure jm = (JmsMeasure) meas;
    		if(jm.getEvaluation() == Measure.Evaluation.occurrence) {
    			if(jm.isCaptureBased()) {
    				return AggrType.count;
    			}
    		}
    	}
    	return metric.getAggrType();
	}
	
	/**
	 * This method reformats the given {@link StatCounter} to a double value according to the given aggregator type.
	 * @param sc the statistics counter the take the transaction value from
	 * @param aggregationMethod
	 * @return the value, or NaN if the last value of <code>sc</code> is NaN
	 * @see RealtimeUtils#statCounter2Measurement(UniqueMeasureIdentifierInterface, StatCounter)
	 */
	public static double statCounterToValue(StatCounter sc, AggregatorType aggregationMethod) {
		// A NaN last value turns every aggregation into NaN, count included.
		if (Double.isNaN(sc.getLast())) {
			return Double.NaN;
		}
		switch (aggregationMethod) {
			case count:
				return sc.getCount();
			case avg:
				return sc.getAvg();
			case sum:
				return sc.getSum();
			case max:
				return sc.getMax();
			case min:
				return sc.getMin();
			case last:
				return sc.getLast();
			case first:
				return sc.getFirst();
			default:
				// Unlisted aggregators fall back to sum.
				return sc.getSum();
		}
	}
	
	/**
	 * This method reformats the given {@link StatCounter} to a double value according to the given aggregation.
	 * @param sc the statistics counter the take the transaction value from
	 * @param aggregationType
	 * @return the value, or NaN if the last value of <code>sc</code> is NaN
	 */
	public static double statCounterToValue(StatCounter sc, Aggregation aggregationType) {
		if (Double.isNaN(sc.getLast())) {
			return Double.NaN;
		}
		switch (aggregationType) {
			case Count:
				return sc.getCount();
			case Avg:
				return sc.getAvg();
			case Sum:
				return sc.getSum();
			case Max:
				return sc.getMax();
			case Min:
				return sc.getMin();
			case Last:
				return sc.getLast();
			default:
				// Unlisted aggregations fall back to avg here, unlike the sum fallback of the
				// AggregatorType overload.
				return sc.getAvg();
		}
	}

	public static void updatePathApiValues(Map<String, PathAPIValue> pathAPIValues, double execMS, String name, String[] msNamingHierarchy) {

		// may we've already had a measurement for this api (at some other location in the stack)
		for (String ms : msNamingHierarchy) {

			// The map is changed in place, and each hierarchy name gets its own entry, created on
			// first sight. A name listed twice is counted twice. The node count is added even when
			// execMS is negative; only the exec time is skipped.
			PathAPIValue pathApiValue = pathAPIValues.get(ms);
			if (pathApiValue == null) {
				pathApiValue = new PathAPIValue(ms);
				pathAPIValues.put(ms, pathApiValue);
			}
			
			// increase number of nodes for this particular api
			pathApiValue.addNodeCount(1);
			
			// a valid exec-time value
			if (execMS >= 0) {
				// add exec time
				pathApiValue.addExecTime(execMS);
				
				// the exact same name instance gets the api exec-time as well
				if (ms == name) {
					pathApiValue.addMSApiExecTime(execMS);
				}
			}
		}
	}

	public static boolean listEquals(List<?> oldList, List<?> newList) {
		if (oldList == newList) {
			return true;
		}
		if (oldList == null && newList == null) {
			return true;
		}
		if (oldList == null || newList == null) {
			return false;
		}
		if (oldList.size() != newList.size()) {
			return false;
		}
		// Elements are compared pairwise in order with equals, so the same elements in a different
		// order are unequal. A null element in oldList throws.
		for (int i = 0; i < oldList.size(); i++) {
			if (!oldList.get(i).equals(newList.get(i))) {
				return false;
			}
		}
		return true;
	}
}
