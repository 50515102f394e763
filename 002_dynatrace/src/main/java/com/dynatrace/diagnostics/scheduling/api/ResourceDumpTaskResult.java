package com.dynatrace.diagnostics.scheduling.api;

/**
 * The result of a resource dump task; the text names the dump taken.
 */
public class ResourceDumpTaskResult extends StringTaskResult {

	private static final long serialVersionUID = 1L;

	@Override
	public TaskResultType getTaskResultType() {
		return TaskResultType.ResourceDumpResult;
	}
}
