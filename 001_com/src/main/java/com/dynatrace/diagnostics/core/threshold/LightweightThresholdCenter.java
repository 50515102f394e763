package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;

/**
 * The lightweight thresholdcentre provides a manager for thresholds. The
 * thresholds can be added via {@link #addThresholdToCache(UniqueMeasureIdentifierInterface, Thresholds, long)}
 * and obtained via the methods of {@link ThresholdBeanSequenceProviderInterface}.
 * <p>
 * Be warned that old thresholds may contain deprecated values.
 * 
 */
public interface LightweightThresholdCenter  extends SystemProfileChangeListener, ThresholdBeanSequenceProviderInterface {
	
	/**
	 * Adds a set of thresholds to an {@link UniqueMeasureIdentifierInterface}
	 * at the timestamp.
	 * 
	 * @param id
	 *            measure
	 * @param thresholds
	 *            thresholds to be stored
	 * @param timestampMs
	 *            the thresholds will be stored with this timestamp
	 */
	public void addThresholdToCache(UniqueMeasureIdentifierInterface id, Thresholds thresholds, long timestampMs);
	
}
