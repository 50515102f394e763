package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.timeseries.MeasureTimeOutListener;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

/**
 * Interface for the PercentilesCenter
 * 
 */
public interface PercentilesCenterInterface extends Aggregator, PercentilesProvider, Clearable, 
		SystemProfileChangeListener, MeasureTimeOutListener {

	/**
	 * Returns the data used to persist percentiles in the aggregator.
	 * @return Map of key and percentile object
	 */
	public Map<UniqueMeasureIdentifierInterface, Percentiles> getRepositoryWritesBuffer();
	
	
	/**
	 * 
	 * @return 			Number of measurements that were on the high queue since the last call.
	 */
	public double getHighQueueSize();

}
