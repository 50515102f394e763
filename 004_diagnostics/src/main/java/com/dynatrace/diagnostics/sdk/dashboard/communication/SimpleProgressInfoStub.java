package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Simple stub for {@link ProgressInfoInterface}
 */
public class SimpleProgressInfoStub implements ProgressInfoInterface {
	/**
	 * Volatile so a cancel() from another thread is seen by the next isCanceled() poll.
	 */
	private volatile boolean canceled = false;
	
	/**
	 * Only flips the flag; cancel listeners are never stored or notified, so only callers polling
	 * isCanceled() see it.
	 */
	public void cancel() {
		canceled = true;
	}

	@Override
	public void done() {
		// nothing to do
	}

	@Override
	public void error(String message) {
		// nothing to do
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Stays false even after error(), since errors are not recorded.
	 */
	@Override
	public boolean isErroneous() {
		return false;
	}

	@Override
	public void setProgress(int percent) {
		// nothing to do
	}

	@Override
	public void setProgress(int percent, String title) {
		// nothing to do
	}
	
	@Override
	public void setProgress(int percent, String title, double startTime, double endTime) {
		// nothing to do
	}

	@Override
	public void setProgressMessage(String title) {
		// nothing to do
	}
	
	@Override
	public void startProgress(int totalWork) {
		// nothing to do
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		// nothing to do
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
		// nothing to do
	}

}
