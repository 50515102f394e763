/*
 * Implements RemoteJobCenterInterface without a server. Every method ignores its connection and
 * arguments and returns a fixed answer: empty collections, null for job monitors and pluggable
 * parameters, the JVM default time zone and the name "local". The boolean answers differ by
 * operation. cancelTask, pauseSchedule, resumeSchedule and the reference-based runScheduleNow
 * return false, while interruptTask, removeSchedule and the id-based runScheduleNow return true.
 * pauseSchedules does nothing, and callers must expect null from scheduleAndMonitorJob and
 * getPluggableParameters.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenterInterface;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobMonitorInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TimeZone;

public class OfflineRemoteJobCenter implements RemoteJobCenterInterface {

	public OfflineRemoteJobCenter() { }
	
	public boolean cancelTask(Connection connection, String taskID,
			String forProfileID) {
		return false;
	}

	public Collection<TaskRecord> getCurrentJobRecords(Connection connection,
			TaskRecordFilter filter) {
		// A new empty list is made on every call, so callers never share one instance.
		return new ArrayList<TaskRecord>(0);
	}

	public boolean interruptTask(Connection connection, String jobRecordId, String forProfileID) {
		return true;
	}

	public boolean pauseSchedule(Connection connection, String scheduleId,
			String forProfileID) {
		return false;
	}

	public void pauseSchedules(Connection connection, String forProfileID) {

	}

	public boolean removeSchedule(Connection connection, String scheduleId,
			String forProfileID) {
		return true;
	}

	public boolean resumeSchedule(Connection connection, String scheduleId,
			String forProfileID) {
		return false;
	}

	public boolean runScheduleNow(Connection connection, String scheduleId, String profile) {
		return true;
	}

	public <O extends TaskResult> RemoteJobMonitorInterface<O> scheduleAndMonitorJob(
			Connection connection, TaskScheduleReference<?, O> reference) {
		return null;
	}

	public TimeZone getJobCenterTimeZone(Connection connection) {
		// The time zone is the client JVM's own.
		return TimeZone.getDefault();
	}

	public Iterable<ExecutorRecord> getAvailableTasks(Connection connection, int mask) {
		return new ArrayList<ExecutorRecord>(0);
	}

	public MementoInterface getPluggableParameters(Connection connection, String executorId) {
		return null;
	}

	public Collection<String> getAvailableTargets(Connection connection, String executorId) {
		return new ArrayList<String>(0);
	}

	public String getName(Connection connection) {
		return "local";
	}

	public boolean runScheduleNow(Connection connection, TaskScheduleReference<?, ?> reference) {
		return false;
	}

}
