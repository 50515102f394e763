package com.dynatrace.diagnostics.scheduling.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.Collection;
import java.util.TimeZone;

/**
 * The client's view of the job center of a server. Each call goes over the given connection
 * (null: a connection of the current session); schedules are named by id and system profile.
 */
public interface RemoteJobCenterInterface {

	String getName(Connection connection);

	TimeZone getJobCenterTimeZone(Connection connection);

	Collection<TaskRecord> getCurrentJobRecords(Connection connection, TaskRecordFilter filter);

	/**
	 * @return the executors of the kinds in the mask
	 */
	Iterable<ExecutorRecord> getAvailableTasks(Connection connection, int mask);

	MementoInterface getPluggableParameters(Connection connection, String executorId);

	Collection<String> getAvailableTargets(Connection connection, String executorId);

	<O extends TaskResult> RemoteJobMonitorInterface<O> scheduleAndMonitorJob(Connection connection, TaskScheduleReference<?, O> reference);

	boolean runScheduleNow(Connection connection, String scheduleId, String forProfileID);

	boolean runScheduleNow(Connection connection, TaskScheduleReference<?, ?> reference);

	boolean removeSchedule(Connection connection, String scheduleId, String forProfileID);

	boolean pauseSchedule(Connection connection, String scheduleId, String forProfileID);

	void pauseSchedules(Connection connection, String forProfileID);

	boolean resumeSchedule(Connection connection, String scheduleId, String forProfileID);

	boolean cancelTask(Connection connection, String taskID, String forProfileID);

	boolean interruptTask(Connection connection, String jobRecordId, String forProfileID);
}
