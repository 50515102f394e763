package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Interface for a listener to get notified about a cancel.
 * 
 * ProgressInfoInterface implementers can notify listeners when the reported action is canceled.
 * 
 * See also {@link ProgressInfoAdapter}
 * 
 */
public interface CancelListener {

	/**
	 * Notification about a cancel.
	 * 
	 * @param returnValueDemanded
	 *            indicates whether a return value of the canceled call is expected
	 * @param responseValue
	 *            the response value of the cancel
	 */
	void notifyCancel(boolean returnValueDemanded, int responseValue);
}
