package com.dynatrace.diagnostics.util.runnables;

/**
 * A task that runs with one parameter.
 *
 * @param <P> type of the parameter
 */
public interface ParameterizedRunnable<P> {

	void run(P parameter);
}
