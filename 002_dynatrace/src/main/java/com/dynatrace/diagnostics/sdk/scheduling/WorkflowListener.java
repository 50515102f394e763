package com.dynatrace.diagnostics.sdk.scheduling;

/**
 * Hears of the steps of a task's workflow.
 *
 * @param <P> the type of the task parameter
 */
public interface WorkflowListener<P> {
}
