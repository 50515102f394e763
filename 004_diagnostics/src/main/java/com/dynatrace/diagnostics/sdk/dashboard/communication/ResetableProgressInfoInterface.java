package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * {@link ResetableProgressInfoInterface} extends the {@link ProgressInfoInterface} by a <code>reset()</code> method that should
 * reset the progress of the current progress info into a valid state. The method can be used to reset a progress in case one
 * full progress reporting run is repeated.
 * 
 * 
 * 
 */
public interface ResetableProgressInfoInterface extends ProgressInfoInterface {
	/**
	 * This method should reset the progress of the reporter into a valid state.
	 */
	void reset();
}
