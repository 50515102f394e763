package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * no-op default implementation, can be used, when only some callbacks are needed
 *
 */
public class ProgressChangeCallbackAdapter implements ProgressChangeCallback {

	/**
	 * Every method is empty, so any callback not overridden silently drops the event.
	 */
	@Override
	public void progressChanged(AbstractCheck finishedCheck) {
		// no-op default impl
	}

	@Override
	public void healthCheckFinished() {
		// no-op default impl
	}

	@Override
	public void checkCompleted(AbstractCheck finishedCheck) {
		// no-op default impl
	}

}
