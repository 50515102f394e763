/*
 * Callback told each time a new timestamped threshold set is recorded for a measure.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.realtime.measures.ThresholdsTimeStampAware;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public interface ThresholdAddedListenerInterface {

	public void notifyThresholdAdded(final UniqueMeasureIdentifierInterface umii, ThresholdsTimeStampAware threshold);

}
