/*
 * Builds a TaskStatus snapshot for a job identified by schedule id and system profile id. The
 * snapshot is sent through JobMonitorRefreshTaskStatusProtocol. The result is never null.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.JobMonitorInterface;
import com.dynatrace.diagnostics.scheduling.protocol.BaseJobMonitorRequestHandler;
import com.dynatrace.diagnostics.scheduling.protocol.TaskStatus;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.Version;

public class JobMonitorRefreshTaskStatusRequestHandler extends BaseJobMonitorRequestHandler<Tuple<String, String>, TaskStatus> {

	public JobMonitorRefreshTaskStatusRequestHandler(JobCenterInterface jci, Version protocolVersion) {
		super(jci, protocolVersion);
	}

	@Override
	protected JobMonitorRequestProtocol<Tuple<String, String>, TaskStatus> createRequestProtocol(Version protocolVersion) {
		return new JobMonitorRefreshTaskStatusProtocol();
	}

	@Override
	protected TaskStatus execute(Tuple<String, String> scheduleAndSystemProfileId, JobCenterInterface jci, ProgressInfoInterface progressInfo) throws Exception {
		JobMonitorInterface jobMonitor = jci.getJobMonitor(scheduleAndSystemProfileId.getValue1(), scheduleAndSystemProfileId.getValue2());

		if (jobMonitor == null) {
			// With no monitor the job is reported complete: 100 percent, no description, done and
			// ready for execution. This is consistent with the done-check handler returning TRUE
			// for a missing monitor.
			return new TaskStatus(100, null, true, true);
		} else {
			// Each of the four fields comes from its own call on the monitor. Their argument order
			// must match the TaskStatus constructor used by readResponse.
			return new TaskStatus(jobMonitor.getPercentageDone(), jobMonitor.getPercentageDoneDescription(), jobMonitor.isDone(), jobMonitor.isReadyForExecution());
		}
	}

}
