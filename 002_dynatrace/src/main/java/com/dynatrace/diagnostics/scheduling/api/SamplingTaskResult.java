package com.dynatrace.diagnostics.scheduling.api;

/**
 * The result of a sampling task; the text names the sampling taken.
 */
public class SamplingTaskResult extends StringTaskResult {

	private static final long serialVersionUID = 1L;

	@Override
	public TaskResultType getTaskResultType() {
		return TaskResultType.SamplingResult;
	}
}
