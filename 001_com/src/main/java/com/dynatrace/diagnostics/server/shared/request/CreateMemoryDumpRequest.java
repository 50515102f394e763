/*
 * Resource dump request for a memory dump. It adds a task schedule reference, task parameters, a
 * dump type and four option flags to the agent and portlet state kept by
 * CreateResourceDumpRequest. Every added field is set after construction, with object fields
 * starting null and flags starting false. isEqualRequest always returns false, so two of these
 * requests never match through it, even with identical settings.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;

import java.util.UUID;

public class CreateMemoryDumpRequest extends CreateResourceDumpRequest {

	/**
	 * The schedule reference is typed to memory dump task parameters and a string task result.
	 */
	private TaskScheduleReference<MemoryDumpTaskParams, StringTaskResult> memoryDumpTaskSchedule;
	private MemoryDumpTaskParams memoryDumpTaskParams;

	/** The settings of the dump the client asks for, as its dashlet holds them. */
	private MemoryDumpType memoryDumpType;
	/**
	 * The forceGC, optimize, removeRawFileAfterOptimization and autoCalculateBasics option flags
	 * each stay false until their setters are called.
	 */
	private boolean forceGC;
	private boolean optimize;
	private boolean removeRawFileAfterOptimization;
	private boolean autoCalculateBasics;

	/**
	 * The superclass stores portletConfig as the triggering portlet config.
	 */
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

	public MemoryDumpType getMemoryDumpType() {
		return memoryDumpType;
	}

	public void setMemoryDumpType(MemoryDumpType memoryDumpType) {
		this.memoryDumpType = memoryDumpType;
	}

	public boolean isForceGC() {
		return forceGC;
	}

	public void setForceGC(boolean forceGC) {
		this.forceGC = forceGC;
	}

	public boolean isOptimize() {
		return optimize;
	}

	public void setOptimize(boolean optimize) {
		this.optimize = optimize;
	}

	public boolean isRemoveRawFileAfterOptimization() {
		return removeRawFileAfterOptimization;
	}

	public void setRemoveRawFileAfterOptimization(boolean removeRawFileAfterOptimization) {
		this.removeRawFileAfterOptimization = removeRawFileAfterOptimization;
	}

	public boolean isAutoCalculateBasics() {
		return autoCalculateBasics;
	}

	public void setAutoCalculateBasics(boolean autoCalculateBasics) {
		this.autoCalculateBasics = autoCalculateBasics;
	}

	@Override
	public boolean isEqualRequest(PortletRequestInterface pri) {
		return false;
	}
}
