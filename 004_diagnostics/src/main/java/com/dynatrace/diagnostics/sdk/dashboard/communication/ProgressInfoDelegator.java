/*
 * Forwards each ProgressInfoInterface call to one inner progress info. Subclasses such as
 * ChainedProgressInfoDelegator override setProgress, change the value and pass it on through
 * super.
 */
package com.dynatrace.diagnostics.sdk.dashboard.communication;

/**
 * Base class forwarding all progress information to a delegator. Without a delegator a {@link ProgressInfoAdapter} is used.
 * 
 */
public abstract class ProgressInfoDelegator implements ProgressInfoInterface {

	/**
	 * The progress info all calls are delegated to
	 */
	private final ProgressInfoInterface delegator;

	public ProgressInfoDelegator(ProgressInfoInterface delegator) {
		// A null delegate is replaced by a fresh ProgressInfoAdapter. Progress calls then do
		// nothing and isErroneous returns false; the adapter is held privately and nothing here
		// calls its setCanceled, so isCanceled stays false.
		if (delegator != null) {
			this.delegator = delegator;
		} else {
			this.delegator = new ProgressInfoAdapter();
		}
	}

	@Override
	public void done() {
		delegator.done();
	}

	@Override
	public void error(String message) {
		delegator.error(message);
	}

	@Override
	public boolean isErroneous() {
		return delegator.isErroneous();
	}

	@Override
	public void setProgress(int progress) {
		delegator.setProgress(progress);
	}

	@Override
	public void setProgress(int progress, String message) {
		delegator.setProgress(progress, message);
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
		delegator.setProgress(progress, message, timeframeStart, timeframeEnd);
	}

	@Override
	public void setProgressMessage(String message) {
		delegator.setProgressMessage(message);
	}

	@Override
	public void startProgress(int max) {
		delegator.startProgress(max);
	}

	@Override
	public boolean isCanceled() {
		return delegator.isCanceled();
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		// Listeners are registered on the delegate, so they are notified when the delegate is
		// canceled, not by this object.
		delegator.addCancelListener(listener);
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
		delegator.removeCancelListener(listener);
	}

}
