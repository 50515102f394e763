package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;

import java.util.UUID;

public class CreateMemoryDumpRequest extends CreateResourceDumpRequest {

	private TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> memoryDumpTaskSchedule;
	/**
	 * The schedule and the parameters are set separately, and each stays null until its setter
	 * runs.
	 */
	private MemoryDumpTaskParams memoryDumpTaskParams;

	public CreateMemoryDumpRequest(UUID portletId, InternalRequestResponseIdentifier requestIdentifier, PortletConfig<?> portletConfig) {
		super(portletId, requestIdentifier, portletConfig);
	}

	public void setMemoryDumpTaskSchedule(TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> memoryDumpTaskSchedule) {
		this.memoryDumpTaskSchedule = memoryDumpTaskSchedule;
	}

	public TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> getMemoryDumpTaskSchedule() {
		return memoryDumpTaskSchedule;
	}

	public MemoryDumpTaskParams getMemoryDumpTaskParams() {
		return memoryDumpTaskParams;
	}

	public void setMemoryDumpTaskParams(MemoryDumpTaskParams memoryDumpTaskParams) {
		this.memoryDumpTaskParams = memoryDumpTaskParams;
	}

	/**
	 * Always false, so this method never reports another request as equal, even an identical one.
	 */
	@Override
	public boolean isEqualRequest(PortletRequestInterface pri) {
		return false;
	}
}
