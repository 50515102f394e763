/*
 * Forwards each ProgressInfoInterface call unchanged to a single delegate and returns the
 * delegate's results, so a subclass that overrides one method keeps the forwarding for all the
 * others.
 */
package com.dynatrace.diagnostics.sdk.dashboard.communication;

import java.util.Objects;

/**
 * Simple delegating instance of a {@link ProgressInfoInterface}
 * 
 *
 * 
 */
public class DelegatingProgressInfo implements ProgressInfoInterface {

	private final ProgressInfoInterface delegate;

	public DelegatingProgressInfo(ProgressInfoInterface delegate) {
		// Fails with NullPointerException at construction, so no later call needs to check the
		// delegate; unlike ProgressInfoDelegator, a null delegate is not replaced by a default.
		this.delegate = Objects.requireNonNull(delegate);
	}

	@Override
	public void addCancelListener(CancelListener listener) {
		this.delegate.addCancelListener(listener);
	}

	@Override
	public void removeCancelListener(CancelListener listener) {
		this.delegate.removeCancelListener(listener);
	}

	@Override
	public boolean isCanceled() {
		return this.delegate.isCanceled();
	}

	@Override
	public void setProgress(int progress) {
		this.delegate.setProgress(progress);
	}

	@Override
	public void setProgress(int progress, String message) {
		this.delegate.setProgress(progress, message);
	}

	@Override
	public void setProgress(int progress, String message, double timeframeStart, double timeframeEnd) {
		this.delegate.setProgress(progress,message,timeframeStart,timeframeEnd);
	}

	@Override
	public void setProgressMessage(String message) {
		this.delegate.setProgressMessage(message);
	}

	@Override
	public void startProgress(int max) {
		this.delegate.startProgress(max);
	}

	@Override
	public void done() {
		this.delegate.done();
	}

	@Override
	public void error(String message) {
		this.delegate.error(message);
	}

	@Override
	public boolean isErroneous() {
		return this.delegate.isErroneous();
	}
}
