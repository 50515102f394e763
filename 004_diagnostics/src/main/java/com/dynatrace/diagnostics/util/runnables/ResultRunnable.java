package com.dynatrace.diagnostics.util.runnables;

/**
 * A task that runs with one parameter and gives a result.
 *
 * @param <R> type of the result
 * @param <P> type of the parameter
 */
public interface ResultRunnable<R, P> {

	R run(P parameter);
}
