package com.dynatrace.diagnostics.sdk.scheduling;

import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.security.Permission;

/**
 * Runs one kind of task of the job center.
 *
 * @param <P> the type of the task parameter
 * @param <I> the type of the input handed from a previous task
 * @param <R> the type of the result
 * @param <E> the type of the environment the task runs in
 */
public interface TaskExecutor<P, I, R extends TaskResult, E> {

	/** the id the schedules of this task name as executor */
	String getId();

	String getLabel();

	String getDescription();

	P getDefaultParameter();

	Class<I> getInputClass();

	Class<R> getOutputClass();

	Class<? extends E> getEnvironmentClass();

	/** the permissions needed to run the task with the parameter; null if none */
	Permission[] getExecutionPermissions(P param);

	/** the listener of the task's workflow; null if none */
	WorkflowListener<P> getWorkflowListener();

	/** Runs the task; the result may be null. */
	R execute(P param, I input, E environment, TaskFeedbackInterface feedback);

	boolean isInterruptable();

	void interrupt();

	boolean isSuspendable();

	void suspend();

	void resume();

	/** whether the task's schedules are stored */
	boolean isStorable();
}
