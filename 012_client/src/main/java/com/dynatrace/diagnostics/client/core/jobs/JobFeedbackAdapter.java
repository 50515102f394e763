/*
 * Implements JobFeedbackListener with empty callbacks except for errors, which are logged as
 * severe, so subclasses override only the states they need.
 */
package com.dynatrace.diagnostics.client.core.jobs;

import com.dynatrace.diagnostics.client.Client;

/**
 * 
 * Default implementation of the JobFeedbackListener.
 * 
 * 
 */
public class JobFeedbackAdapter<T> implements JobFeedbackListener<T> {

	public void jobFinished(Object owner, T result) {
	}

	public void jobFinishedWithErrors(Object owner, Throwable throwable) {
		Client.logSevere("Failed to process job", throwable);
	}

	public void jobCanceled(Object owner, T result) {
	}

	public void jobRunning(Object owner) {
	}

	public void jobStarted(Object owner) {
	}

}
