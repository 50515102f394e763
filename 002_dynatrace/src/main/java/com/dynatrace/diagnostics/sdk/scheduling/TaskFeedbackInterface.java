package com.dynatrace.diagnostics.sdk.scheduling;

/**
 * What a running task reports back: its progress, and whether it should stop. It also tells the
 * task which schedule and system profile it runs for.
 */
public interface TaskFeedbackInterface {

	/**
	 * Starts progress reporting with the number of steps the task has.
	 */
	void startProgress(int total);

	/**
	 * Reports the steps done so far.
	 */
	void setProgress(int done);

	/**
	 * @return true once the task was asked to stop
	 */
	boolean isCanceled();

	/**
	 * @return key of the schedule the task runs for, null if none
	 */
	String getScheduleId();

	/**
	 * @return the system profile the task runs for, null if none
	 */
	String getSystemProfileId();
}
