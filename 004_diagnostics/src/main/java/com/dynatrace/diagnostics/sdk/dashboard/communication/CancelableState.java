package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Interface to query the canceled state of a component
 * 
 * 
 * 
 */
public interface CancelableState {

	/**
	 * Returns true when canceled
	 * 
	 * @return <code>true</code> the execution should be canceled
	 */
	boolean isCanceled();

}
