package com.dynatrace.diagnostics.scheduling.api;

/**
 * Watches one running or finished job: its progress, its result, and a way to cancel it.
 */
public interface JobMonitorInterface {

	/** Asks the job to stop. */
	void cancel();

	boolean isDone();

	/** Whether the job has everything it needs to run. */
	boolean isReadyForExecution();

	/** Progress from 0 to 100. */
	int getPercentageDone();

	/** What the job is doing at the moment, or null. */
	String getPercentageDoneDescription();

	/** The result, or null while the job has none. */
	TaskResult getResult();
}
