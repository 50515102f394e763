package com.dynatrace.diagnostics.scheduling.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

/**
 * The client's view of a job running in a remote job center. Each call asks the job center over
 * the given connection (null: a connection of the monitor's session).
 */
public interface RemoteJobMonitorInterface<O extends TaskResult> {

	/**
	 * Waits until the job is done or the progress is cancelled, showing the job's progress.
	 */
	void blockUntilDone(Connection connection, ProgressInfoInterface progressInfo);

	/**
	 * As {@link #blockUntilDone(Connection, ProgressInfoInterface)}, asking every pollIntervalMillis.
	 */
	void blockUntilDone(Connection connection, ProgressInfoInterface progressInfo, long pollIntervalMillis);

	/**
	 * Waits until the job is ready for execution.
	 *
	 * @return false if the progress was cancelled first
	 */
	boolean blockUntilReady(Connection connection, ProgressInfoInterface progressInfo);

	/**
	 * @return the result of the job, or null while it has none
	 */
	O getResult(Connection connection);
}
