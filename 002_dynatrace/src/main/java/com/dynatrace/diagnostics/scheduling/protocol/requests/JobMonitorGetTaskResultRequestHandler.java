/*
 * Answers a request for a job's TaskResult, looked up by schedule id and system profile id. The
 * request is decoded by JobMonitorGetTaskResultRequestProtocol, and the result goes back through
 * that protocol's presence-flagged encoding.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.JobMonitorInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.protocol.BaseJobMonitorRequestHandler;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.Version;

public class JobMonitorGetTaskResultRequestHandler extends BaseJobMonitorRequestHandler<Tuple<String, String>, TaskResult> {

	public JobMonitorGetTaskResultRequestHandler(JobCenterInterface jci, Version protocolVersion) {
		super(jci, protocolVersion);
	}

	@Override
	protected JobMonitorRequestProtocol<Tuple<String, String>, TaskResult> createRequestProtocol(Version protocolVersion) {
		return new JobMonitorGetTaskResultRequestProtocol();
	}

	@Override
	protected TaskResult execute(Tuple<String, String> scheduleAndProfileId, JobCenterInterface jci, ProgressInfoInterface progressInfo) throws Exception {
		
		// Value1 is the schedule id and value2 the system profile id. That order comes from
		// resolveScheduleAndSystemProfileId.
		JobMonitorInterface jobMonitor = jci.getJobMonitor(scheduleAndProfileId.getValue1(), scheduleAndProfileId.getValue2());

		// When no monitor exists the result is null. The protocol sends null as a false flag with
		// no body, so the client also receives null.
		if (jobMonitor == null) {
			return null;
		} else {
			return jobMonitor.getResult();
		}
	}

}
