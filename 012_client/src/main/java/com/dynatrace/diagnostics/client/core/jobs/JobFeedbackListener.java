package com.dynatrace.diagnostics.client.core.jobs;

/**
 * 
 * Executes some action when various states of a Job
 * are reached.
 * 
 * 
 */
public interface JobFeedbackListener<T> {

	/**
	 * Called when a job has successfully finished.
	 * 
	 * @param result
	 *            the result value if any (may be null)
	 */
	public void jobFinished(Object owner, T result);

	/**
	 * Called when a job has been finished with one or more errors.
	 * 
	 * @param throwable
	 *            to be passed on to the call listener.
	 */
	public void jobFinishedWithErrors(Object owner, Throwable throwable);

	/**
	 * Called when a job has been cancelled. CallListeners usually don't handle
	 * this state.
	 * 
	 * @param result
	 *            the result value if any (may be null)
	 */
	public void jobCanceled(Object owner, T result);

	/**
	 * Called when a job is still running then another job is scheduled with the
	 * same owner.
	 */
	public void jobRunning(Object owner);

	/**
	 * Called when a job just started.
	 */
	public void jobStarted(Object owner);
}
