/*
 * Resource dump request for a thread dump. Beyond the agent and portlet config from
 * CreateResourceDumpRequest, it adds only a task schedule reference typed to thread dump
 * parameters and a string result. That reference is null until setThreadDumpTaskSchedule is
 * called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;

import java.util.UUID;

public class CreateThreadDumpRequest extends CreateResourceDumpRequest {

	private TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> threadDumpTaskSchedule;

	public CreateThreadDumpRequest(UUID portletId, InternalRequestResponseIdentifier requestIdentifier, PortletConfig<?> portletConfig) {
		super(portletId, requestIdentifier, portletConfig);
	}

	public void setThreadDumpTaskSchedule(TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> threadDumpTaskSchedule) {
		this.threadDumpTaskSchedule = threadDumpTaskSchedule;
	}

	public TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> getThreadDumpTaskSchedule() {
		return threadDumpTaskSchedule;
	}

	/**
	 * Always false, so two thread dump requests never match through isEqualRequest, even with the
	 * same schedule and agent.
	 */
	@Override
	public boolean isEqualRequest(PortletRequestInterface pri) {
		return false;
	}

}
