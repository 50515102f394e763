package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * Callback to get informed about changes inside a running {@link AbstractCheck}.
 *
 */
public interface ProgressChangeCallback {
	/**
	 * Both check callbacks receive the check concerned; healthCheckFinished takes none.
	 */
	public void progressChanged(AbstractCheck finishedCheck);
	public void checkCompleted(AbstractCheck finishedCheck);
	public void healthCheckFinished();
}
