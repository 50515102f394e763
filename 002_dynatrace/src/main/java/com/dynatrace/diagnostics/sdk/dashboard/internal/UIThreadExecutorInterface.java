package com.dynatrace.diagnostics.sdk.dashboard.internal;

/**
 * Runs code in the UI thread.
 */
public interface UIThreadExecutorInterface {

	/**
	 * @param async whether to return at once instead of waiting for the run to end
	 */
	void runInUIThread(Runnable runnable, boolean async);
}
