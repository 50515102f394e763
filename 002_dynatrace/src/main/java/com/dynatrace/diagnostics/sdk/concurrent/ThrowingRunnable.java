package com.dynatrace.diagnostics.sdk.concurrent;

import java.util.concurrent.Callable;

/**
 * A {@link Runnable} wrapper to be used with {@link Executor}s, which can remember {@link Throwable}s, which then can be retrieved by {@link #getResult()}.
 */
public abstract class ThrowingRunnable<E> implements Runnable, Callable<E> {
	private Throwable throwable;
	private E result;

	@Override
	public void run() {
		try {
			result = call();
		} catch (Throwable exception) {
			throwable = exception;
		}
	}

	public E getResult() throws Exception {
		if (throwable instanceof Error) {
			throw (Error) throwable;
		}
		if (throwable instanceof RuntimeException) {
			throw (RuntimeException) throwable;
		}
		// A Throwable that is neither an Error nor an Exception is not rethrown, and the result is
		// returned.
		if (throwable instanceof Exception) {
			throw (Exception) throwable;
		}
		return result;
	}
}
