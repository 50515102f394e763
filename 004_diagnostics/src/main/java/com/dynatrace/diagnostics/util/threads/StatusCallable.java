package com.dynatrace.diagnostics.util.threads;

import java.util.concurrent.Callable;

/**
 * A named {@link Callable} that names the running thread "prefix-name-postfix" while
 * {@link #execute()} runs and gives the thread its old name back afterwards.
 */
public abstract class StatusCallable<V> implements Callable<V> {

	private volatile String threadNamePrefix;
	private volatile String threadNamePostfix;

	public void setThreadNamePrefix(String threadNamePrefix) {
		this.threadNamePrefix = threadNamePrefix;
	}

	public void setThreadNamePostfix(String threadNamePostfix) {
		this.threadNamePostfix = threadNamePostfix;
	}

	/**
	 * @return the name of this callable
	 */
	public abstract String getName();

	/**
	 * The work of this callable.
	 */
	public abstract V execute() throws Exception;

	@Override
	public final V call() throws Exception {
		Thread thread = Thread.currentThread();
		String oldName = thread.getName();
		thread.setName(StatusRunnable.composeThreadName(threadNamePrefix, getName(), threadNamePostfix));
		try {
			return execute();
		} finally {
			thread.setName(oldName);
		}
	}
}
