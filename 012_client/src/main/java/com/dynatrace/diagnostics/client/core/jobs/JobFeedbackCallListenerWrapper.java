package com.dynatrace.diagnostics.client.core.jobs;

import com.dynatrace.diagnostics.client.communication.CallListener;

/**
 * 
 * Wraps the given CallListener.
 * 
 * This is particularly useful for invoking methods with an onSuccess CallListener from background jobs.
 * 
 * INFO: The onFailure call listener callback is never invoked by this implementation.
 * Override and implement this methods if you need the functionality.
 * 
 *
 */
public class JobFeedbackCallListenerWrapper<T> extends JobFeedbackAdapter<T> {

	private CallListener<T> callListener;

	public JobFeedbackCallListenerWrapper() {
	}
	
	public JobFeedbackCallListenerWrapper(CallListener<T> callListener) {
		this.callListener = callListener;
	}

	protected CallListener<T> getCallListener() {
		return callListener;
	}

	/**
	 * Only successful results are forwarded. With no listener, as after the no-argument
	 * constructor, nothing happens. Subclasses may override getCallListener to supply one.
	 */
	@Override
	public void jobFinished(Object owner, T result) {
		CallListener<T> callListener = getCallListener();
		if (null != callListener) {
			callListener.handleReturnValue(result);
		}
	}

}
