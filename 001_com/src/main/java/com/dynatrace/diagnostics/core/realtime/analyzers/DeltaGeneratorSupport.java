package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.Metric;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;

import java.util.logging.Logger;

/**
 * Helper class for calculating the deltas for enabled metrics. 
 * The differential value is calculated by subtracting from the current metric value the one obtained in the previous processing step. 
 * Enable delta only for metrics which has counter or cumulative data type. 
 * In the complex case differential values are calculated based on the key parameter values assigned to the given record.  
 *	
 */
public class DeltaGeneratorSupport {
	Logger log = Logger.getLogger(getClass().getName());
	
	private static final String UNDEF_KEY = "undefKey";
	private static final String UNDEF_METRIC = "undefMetric";
	private static final String UNDEF_METRIC_GOUP = "undefMetricGoup";
	private static final String SEPARATOR = "|";
	
	/**
	 * Every view created by this instance shares this one generator. The key string alone decides
	 * which earlier value a new value is compared with.
	 */
	private RealtimeAbstractAnalyzer.DeltaGeneratorExt deltaGenerator = new RealtimeAbstractAnalyzer.DeltaGeneratorExt();
	
	public DeltaGeneratorSupport() {
	}

	/**
	 * Force create the DeltaGeneratorView
	 * @param key - unique DeltaGeneratorView identifier
	 * @return delta generator view
	 */
	public RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtView createDeltaView(String key){
		// Uses the caller's key as is, without the metric prefix from buildKey and without
		// clamping at 0.
		return new RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtView(deltaGenerator, key);
	}
	
	private RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtViewExt createDeltaViewExt(String key){
		return new RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtViewExt(deltaGenerator, key);
	}
	
	/**
	 * Get the differential of the input value.
	 * Use when the input parameters cannot be clearly simplified using the <b>key</b> parameter.   
	 *  
	 * @see #diff(String, double)
	 * 
	 * @param metricReference - metric reference object
	 * @param key - input parameter identifiers (see {@link com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtView#diff(double)} for details)
	 * @param value - input value  
	 * @return difference between the latest value for this key and the last given value or the given value (if Delta option was disabled for given metric reference object) 
	 */
	public double diff(MetricReference metricReference, String key, double value) {
		// metricReference itself must not be null. A null metric behind it throws
		// IllegalArgumentException.
		Metric metric = metricReference.getDataObjectReadOnly();
		if (metric == null) {
			throw new IllegalArgumentException("given metric must not be null");
		}
		
		// process the delta only when option for given metric is enable 
		if(metric.isCalculateDelta()) {
			// Example: metric key id m1, group key id g1 and key host give "m1|g1|host".
			key = buildKey(metricReference, key);
			value = internalDiff(key, value);
		}
		
		return value;
	}	

	/**
	 * Get the differential of the input value when the input parameters cannot be clearly simplified using the <b>key</b> parameter.   
	 * 
	 * @see #diff(String, double)
	 * 
	 * @param metricReference - metric reference object
	 * @param keys - input parameter identifiers (see {@link com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtView#diff(double)} for details)
	 * @param value - input value  
	 * @return difference between the latest value for this key and the last given value or the given value (if Delta option was disabled for given metric reference object) 
	 */
	public double diff(MetricReference metricReference, String[] keys, double value) {
		Metric metric = metricReference.getDataObjectReadOnly();
		if (metric == null) {
			throw new IllegalArgumentException("given metric must not be null");
		}

		// process the delta only when option for given metric is enable 
		if(metric.isCalculateDelta()) {
			// Example: keys {"a", null} give "m1|g1|a|undefKey|". The trailing separator keeps
			// this apart from the single-key "m1|g1|a".
			String key = buildKey(metricReference, keys);
			value = internalDiff(key, value);
		}
		return value;
	}	
	
	/**
	 * Get the differential of the input value based simplified input parameters.
	 * Use when no additional key is needed.
	 * 
	 * @see #diff(String, double)
	 * 
	 * @param metricReference - metric reference object
	 * @param value - input value  
	 * @return difference between the latest value for this key and the last given value or the given value (if Delta option was disabled for given metric reference object)  
	 */	
	public double diff(MetricReference metricReference, double value) {
		Metric metric = metricReference.getDataObjectReadOnly();
		if (metric == null) {
			throw new IllegalArgumentException("given metric must not be null");
		}
		
		// process the delta only when option for given metric is enable 
		if(metric.isCalculateDelta()) {
			// A null key gives "m1|g1|undefKey", the same state as diff(ref, "undefKey", value).
			String key = buildKey(metricReference, (String)null);
			value = internalDiff(key, value);
		}
		
		return value;
	}

	/**
	 * Get the differential of the input value.
	 * It is recommended to use the overloaded variants if call is repeatable 
	 * 
	 * @see #diff(MetricReference, double)
	 * @see #diff(MetricReference, String, double)
	 * @see #diff(MetricReference, String[], double)
	 * @see #createDeltaView(String)
	 *  
	 * @param key - input parameter identifiers (see {@link com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtView#diff(double)} for details)
	 */
	public double diff(String key, double value) {
		// Without a metric, the prefix is "undefMetric|undefMetricGoup|". A metric whose key id is
		// null gets the same prefix, so their keys can collide.
		key = buildKey(null, key);
		return internalDiff(key, value);
	}
	
	private double internalDiff(String key, double value) {
		// A new view is created on every call, and only deltaGenerator is reused across calls.
		RealtimeAbstractAnalyzer.DeltaGeneratorExt.DeltaGeneratorExtViewExt deltaView = createDeltaViewExt(key);
		value = deltaView.diff(value);
		// A drop is clamped to 0. For example, a previous value of 500 and a current value of 20
		// give 0 instead of -480.
		if(value < 0.0) value = 0.0;
		return value;
	}
	
	/**
	 * Build the MetricReference's unique key
	 * Key should contain the metric reference id and parent metric reference id
	 * @param metricReference - the metric reference object
	 * @param key - original key
	 * @return internal key
	 */
	private String buildKey(MetricReference metricReference, String key) {
		StringBuilder buf = new StringBuilder();
		
		if(metricReference != null && metricReference.getKeyId() != null) {
			buf.append(metricReference.getKeyId()).append(SEPARATOR);
			
			// A non-null metric key id requires getMetricGroupReference to be non-null.
			if(metricReference.getMetricGroupReference().getKeyId() != null) {
				buf.append(metricReference.getMetricGroupReference().getKeyId()).append(SEPARATOR);
			} else {
				buf.append(UNDEF_METRIC_GOUP).append(SEPARATOR);
			}
		} else {
			buf.append(UNDEF_METRIC).append(SEPARATOR).append(UNDEF_METRIC_GOUP).append(SEPARATOR);
		}
		
		if(key != null) {
			buf.append(key);
		} else {
			buf.append(UNDEF_KEY);
		}
		
		return buf.toString();
	}
	
	/**
	 * Build the MetricReference's unique key for an array of keys 
	 * Key should contain the metric reference id and parent metric reference id
	 * @param metricReference - the metric reference
	 * @param keys - array of original keys
	 * @return internal key
	 */
	private String buildKey(MetricReference metricReference, String[] keys) {
		StringBuilder buf = new StringBuilder();
		if(metricReference != null && metricReference.getKeyId() != null) {
			buf.append(metricReference.getKeyId()).append(SEPARATOR);
			if(metricReference.getMetricGroupReference().getKeyId() != null) {
				buf.append(metricReference.getMetricGroupReference().getKeyId()).append(SEPARATOR);
			} else {
				buf.append(UNDEF_METRIC_GOUP).append(SEPARATOR);
			}
		} else {
			buf.append(UNDEF_METRIC).append(SEPARATOR).append(UNDEF_METRIC_GOUP).append(SEPARATOR);
		}
		
		// A null or empty array ends with "undefKey" and no trailing separator.
		if(keys != null && keys.length > 0) {
			for(String key: keys) {
				// Null elements become undefKey, and a separator follows every element, including
				// the last.
				buf.append(key == null? UNDEF_KEY: key);
				buf.append(SEPARATOR);
			}
		} else {
			buf.append(UNDEF_KEY);
		}
		return buf.toString();
	}
}
