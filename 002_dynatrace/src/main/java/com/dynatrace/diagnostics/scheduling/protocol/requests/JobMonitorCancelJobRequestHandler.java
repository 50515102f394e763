/*
 * Serves the cancel request for a job identified by a schedule id and a system profile id, using
 * JobMonitorCancelJobRequestProtocol to read and write it. The handler cancels the job when it
 * finds one and returns nothing.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.JobMonitorInterface;
import com.dynatrace.diagnostics.scheduling.protocol.BaseJobMonitorRequestHandler;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.Version;

public class JobMonitorCancelJobRequestHandler extends BaseJobMonitorRequestHandler<Tuple<String, String>, Void> {

	public JobMonitorCancelJobRequestHandler(JobCenterInterface jci, Version protocolVersion) {
		super(jci, protocolVersion);
	}

	@Override
	protected JobMonitorRequestProtocol<Tuple<String, String>, Void> createRequestProtocol(Version protocolVersion) {
		return new JobMonitorCancelJobRequestProtocol();
	}

	@Override
	protected Void execute(Tuple<String, String> scheduleAndProfileId, JobCenterInterface jci, ProgressInfoInterface progressInfo) throws Exception {

		// A cancel happens only when both getJobMonitor and getLiveJobMonitor return a monitor for
		// the pair. If either returns null, the request quietly does nothing.
		if (jci.getJobMonitor(scheduleAndProfileId.getValue1(), scheduleAndProfileId.getValue2()) != null) {
			JobMonitorInterface jobMonitor = jci.getLiveJobMonitor(scheduleAndProfileId.getValue1(), scheduleAndProfileId.getValue2());
			if (jobMonitor != null) {
				jobMonitor.cancel();
			}
		}

		// Void admits only null. The protocol writes no response bytes either way.
		return null;
	}

}
