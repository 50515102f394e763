package com.dynatrace.diagnostics.scheduling.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * The result a task execution hands back. Each kind of result names its {@link TaskResultType},
 * which the serializers use to tell the kinds apart.
 */
public abstract class TaskResult implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public enum TaskResultType {
		InternalStatusResult,
		InternalMonitorStatusResult,
		StringResult,
		VoidResult,
		SamplingResult,
		ResourceDumpResult
	}

	private Outcome outcome;

	public Outcome getOutcome() {
		return outcome;
	}

	public void setOutcome(Outcome outcome) {
		this.outcome = outcome;
	}

	/** Whether the task ran through with success. */
	public boolean isExecutionSuccessful() {
		return outcome == Outcome.success;
	}

	public abstract TaskResultType getTaskResultType();

	@Override
	public TaskResult clone() throws CloneNotSupportedException {
		return (TaskResult) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TaskResult))
			return false;
		return outcome == ((TaskResult) obj).outcome;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(outcome);
	}
}
