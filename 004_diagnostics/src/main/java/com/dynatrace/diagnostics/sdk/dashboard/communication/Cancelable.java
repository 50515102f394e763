package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Interface that provides the corresponding methods for the usage of a cancel.
 * 
 * 
 * 
 */
public interface Cancelable extends CancelableState {

	/**
	 * Adds this listener to be notified when a cancel is received
	 * 
	 * @param listener
	 *            listener
	 * 
	 */
	void addCancelListener(CancelListener listener);

	/**
	 * Removes this listener
	 * 
	 * @param listener
	 *            listener
	 */
	void removeCancelListener(CancelListener listener);

}
