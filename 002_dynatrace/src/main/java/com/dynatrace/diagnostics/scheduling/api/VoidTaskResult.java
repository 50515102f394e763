package com.dynatrace.diagnostics.scheduling.api;

/**
 * The result of a task that hands back nothing but its outcome.
 */
public class VoidTaskResult extends TaskResult {

	private static final long serialVersionUID = 1L;

	@Override
	public TaskResultType getTaskResultType() {
		return TaskResultType.VoidResult;
	}
}
