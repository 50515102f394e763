package com.dynatrace.diagnostics.scheduling.api;

import java.util.Collection;
import java.util.Map;

/**
 * Told by the job center of the tasks it schedules and runs. The maps passed carry the details a
 * listener adds, e.g. the reason of a veto.
 */
public interface JobCenterListener {

	void notifyTaskScheduled(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	void notifyTaskUnscheduled(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	void notifyTaskChanged(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	void notifyExecutionVetoed(String scheduleName, Map<String, String> colorMap);

	void notifyExecutionStarting(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	void notifyExecutionFinished(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	void notifyExecutionKilled(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	/**
	 * @return <code>true</code> if the task must not run now
	 */
	boolean vetoJobExecution(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap);

	/**
	 * Called once the job center has scheduled the tasks it starts with.
	 */
	void intializationPhaseFinished();

	/**
	 * Adds the listener's details to the given records.
	 */
	void decorateTaskRecords(Collection<TaskRecord> records);
}
