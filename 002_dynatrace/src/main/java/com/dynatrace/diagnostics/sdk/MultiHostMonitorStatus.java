/*
 * Gathers the status of each host's monitor run into one task result. The constructor starts the
 * outcome as success, and addMonitorStatus switches it to failed when an added status reports an
 * unsuccessful execution.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.dynatrace.diagnostics.scheduling.api.Outcome;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;

/**
 * The result of a monitor that ran on several hosts: the status of each run. It is successful
 * if every run was.
 */
public class MultiHostMonitorStatus extends TaskResult {

	private static final long serialVersionUID = 1L;

	private List<InternalMonitorStatus> monitorStates = new ArrayList<InternalMonitorStatus>();

	public MultiHostMonitorStatus() {
		setOutcome(Outcome.success);
	}

	public List<InternalMonitorStatus> getMonitorStates() {
		return monitorStates;
	}

	public void addMonitorStatus(InternalMonitorStatus status) {
		monitorStates.add(status);
		// A later successful status does not switch the outcome back here.
		if (!status.isExecutionSuccessful()) {
			setOutcome(Outcome.failed);
		}
	}

	@Override
	public TaskResultType getTaskResultType() {
		return TaskResultType.InternalMonitorStatusResult;
	}

	@Override
	public boolean equals(Object obj) {
		// List equality depends on order, so the same states added in another order make two
		// results unequal.
		return obj instanceof MultiHostMonitorStatus && super.equals(obj) && Objects.equals(monitorStates, ((MultiHostMonitorStatus) obj).monitorStates);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), monitorStates);
	}
}
