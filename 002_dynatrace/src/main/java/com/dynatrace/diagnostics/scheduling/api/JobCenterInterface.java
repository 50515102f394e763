package com.dynatrace.diagnostics.scheduling.api;

import java.util.Collection;

/**
 * The job center runs scheduled tasks. Jobs are found by the id of their schedule and the id of
 * the system profile they run for.
 */
public interface JobCenterInterface {

	/** The target name of the server's own job center (tasks not run by a collector). */
	String JOBCENTER_NAME_SERVER = "Server";

	/**
	 * @return the monitor of the job, live or finished, or null if none is known
	 */
	JobMonitorInterface getJobMonitor(String scheduleId, String systemProfileId);

	/**
	 * @return the monitor of the job while it still runs, or null
	 */
	JobMonitorInterface getLiveJobMonitor(String scheduleId, String systemProfileId);

	/**
	 * @return the records of the current tasks the filter accepts
	 */
	Collection<TaskRecord> getCurrentTaskRecords(TaskRecordFilter filter);
}
