/*
 * Contract for a threshold history store that listens to measure subscriptions, reports its oldest
 * timestamp, manages added-threshold listeners and can be shut down.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterListener;

public interface ThresholdCenterInterface extends Clearable, LightweightThresholdCenter, MeasureCenterListener {

	public long getOldestTimeStamp();
	
	public void addThresholdAddedListener(final ThresholdAddedListenerInterface listener);
	
	public void removeThresholdAddedListener(final ThresholdAddedListenerInterface listener);

	public void shutdown();
	
	
}
