/*
 * Answers whether the job for a schedule and system profile id pair is done. It uses
 * JobMonitorIsJobDoneRequestProtocol for the wire format and returns a single Boolean.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.JobMonitorInterface;
import com.dynatrace.diagnostics.scheduling.protocol.BaseJobMonitorRequestHandler;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.Version;

public class JobMonitorIsJobDoneRequestHandler extends BaseJobMonitorRequestHandler<Tuple<String, String>, Boolean> {

	public JobMonitorIsJobDoneRequestHandler(JobCenterInterface jci, Version protocolVersion) {
		super(jci, protocolVersion);
	}

	@Override
	protected JobMonitorRequestProtocol<Tuple<String, String>, Boolean> createRequestProtocol(Version protocolVersion) {
		return new JobMonitorIsJobDoneRequestProtocol();
	}

	@Override
	protected Boolean execute(Tuple<String, String> scheduleAndProfileId, JobCenterInterface jci, ProgressInfoInterface progressInfo) throws Exception {
		
		JobMonitorInterface jobMonitor = jci.getJobMonitor(scheduleAndProfileId.getValue1(), scheduleAndProfileId.getValue2());

		// A pair with no monitor is reported as done (TRUE) rather than as an error or null. This
		// keeps the response non-null for the unboxing writeResponse.
		if (jobMonitor == null) {
			return Boolean.TRUE;
		} else {
			return jobMonitor.isDone();
		}
	}

}
